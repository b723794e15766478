/*
 * Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator of the ConvenientBanner library
 * (not served here). Written from the project's HomeFragment.
 */
package com.bigkoo.convenientbanner.holder;

/** Gives the banner a new holder for each page it builds. */
public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
