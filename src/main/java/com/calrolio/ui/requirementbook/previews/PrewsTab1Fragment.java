/*
 * Shows the basic-information section of the preview and holds the release button that publishes
 * the requirement. newInstance puts the id in the arguments and stores the host activity.
 * initViewsAndData then finds the views, creates the loading dialog and marks the fragment
 * prepared. From then on, lazyLoad requests the "basic" section only while the fragment is
 * visible, and showData rebuilds the rows from the response.
 */
package com.calrolio.ui.requirementbook.previews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrolio.R;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.requirementbook.RequirementBookFragment;
import com.calrolio.view.LoadingDialog;

import org.json.JSONObject;

/**
 * @描述 预览借款需求书 基本信息
 *
 */
public class PrewsTab1Fragment extends BasePreviewsFragment implements View.OnClickListener {


    private LinearLayout itemsLayout;


    /**
     * Becomes true only after initViewsAndData has found its views. lazyLoad needs both this and
     * isVisible, so the request never runs before itemsLayout exists.
     */
    private boolean prepared = false;

    /**
     * The id goes through the arguments so the base onCreateView can read it back; the activity
     * goes on the field that the release success click uses.
     */
    public static BaseFragment newInstance(String requirementId, Activity activity){
        PrewsTab1Fragment fragment = new PrewsTab1Fragment();
        fragment.activity = activity;
        Bundle bundle = new Bundle();
        bundle.putString(RequirementBookFragment.COMMON_ID_KEY,requirementId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_previews_tab1,container,false);
    }

    @Override
    protected void initViewsAndData() {

        itemsLayout = (LinearLayout) findView(R.id.previews_tab1_items_ll);

        findView(R.id.frag_previews_release_btn).setOnClickListener(this);

        // Created here because submitRequirement passes the inherited loadingDialog; the message
        // is empty.
        loadingDialog = LoadingDialog.createWithMessage(getActivity(),"");

        // Set only after itemsLayout and loadingDialog are assigned, so a load started from here
        // finds both.
        prepared = true;

        lazyLoad();
    }

    @Override
    protected void showData(JSONObject data) {
        // The section is read under "basic_info", as the other tabs read theirs. A missing section
        // becomes an empty object, so every row is skipped instead of failing.
        JSONObject basicJson = data.optJSONObject("basic_info");
        if(basicJson == null) basicJson = new JSONObject();


        // Cleared first so a repeated load replaces the rows instead of appending a second set.
        itemsLayout.removeAllViews();

        addItemFromKeys(itemsLayout,"姓名:",basicJson,"real_name");
        addItemFromKeys(itemsLayout,"年龄:",basicJson,"age");
        addItemFromKeys(itemsLayout,"性别:",basicJson,"gender");
        addItemFromKeys(itemsLayout,"学历:",basicJson,"education");
        addItemFromKeys(itemsLayout,"婚姻状况:",basicJson,"marriage");
        // Three keys are joined into one row, such as "A,B,C", with empty parts dropped.
        addItemFromKeys(itemsLayout,"居住地:",basicJson,"province","city","area");
        addItemFromKeys(itemsLayout,"本市居住时长:",basicJson,"live_duration");
        addItemFromKeys(itemsLayout,"户籍:",basicJson,"register_province","register_city","register_area");
        addItemFromKeys(itemsLayout,"身份证:",basicJson,"idcard");
        addItemFromKeys(itemsLayout,"手机号:",basicJson,"mobile");
        addItemFromKeys(itemsLayout,"身份类型:",basicJson,"identity_type");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(prepared && !isVisible){
        }

    }
    @Override
    protected void lazyLoad() {
        if(!prepared || !isVisible){
            return;
        }

        loadPreview(BASIC_TYPE,loadingDialog);


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a result comes back; lazyLoad still skips the request unless the fragment
        // is prepared and visible.
        lazyLoad();
    }

    @Override
    public void onClick(View view) {
        // The release button publishes the requirement through the base class.
        if(view.getId() == R.id.frag_previews_release_btn){
            submitRequirement();
        }
    }


}
