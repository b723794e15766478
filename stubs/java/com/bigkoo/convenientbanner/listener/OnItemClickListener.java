/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener of the ConvenientBanner library
 * (not served here). Written from the project's HomeFragment.
 */
package com.bigkoo.convenientbanner.listener;

/** A tap on the banner page showing data item {@code position}. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
