/*
 * Shows the demand section of the preview, following the same steps as the basic-information tab.
 * The id travels in the arguments, views are found in initViewsAndData, and a gated lazyLoad
 * requests "demand". showData then rebuilds the rows from the demand_info object. The tab reuses
 * the tab-1 layout and view ids, so it has the same list container and the same release button,
 * which also calls submitRequirement.
 */
package com.calrolio.ui.requirementbook.previews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.requirementbook.RequirementBookFragment;
import com.calrolio.view.LoadingDialog;

import org.json.JSONObject;

/**
 * @描述 预览借款需求书 需求信息
 *
 */
public class PrewsTab2Fragment extends BasePreviewsFragment implements View.OnClickListener {


    private LinearLayout itemsLayout;


    private boolean prepared = false;

    /**
     * Stores the host activity directly and passes the id through the arguments, as the other tabs
     * do.
     */
    public static BaseFragment newInstance(String requirementId,Activity activity){
        PrewsTab2Fragment fragment = new PrewsTab2Fragment();
        fragment.activity = activity;
        Bundle bundle = new Bundle();
        bundle.putString(RequirementBookFragment.COMMON_ID_KEY,requirementId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the id before delegating to super.onCreateView, so requirementId is set before the
        // view is built; a missing key or a null value gives "".
        if(getArguments() != null){
            requirementId = getArguments().getString(RequirementBookFragment.COMMON_ID_KEY,"");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void showData(JSONObject data) {
        // A missing demand_info section becomes an empty object, so every row below is skipped
        // instead of throwing.
        JSONObject demandJson = data.optJSONObject("demand_info");
        if(demandJson == null) demandJson = new JSONObject();


        // Cleared first so each response replaces the previous rows.
        itemsLayout.removeAllViews();

        // Each row reads one key, and the unit sits in the title, so the value is shown exactly as
        // the server sends it.
        addItemFromKeys(itemsLayout,"贷款金额(万元):",demandJson,"borrow_money");
        addItemFromKeys(itemsLayout,"贷款期限(个月):",demandJson,"borrow_term");
        addItemFromKeys(itemsLayout,"贷款城市:",demandJson,"borrow_city");
        addItemFromKeys(itemsLayout,"用款时间:",demandJson,"borrow_time");
        addItemFromKeys(itemsLayout,"最高可接受月利率(%):",demandJson,"borrow_interest_rate");
        addItemFromKeys(itemsLayout,"最高可接受服务费率(%):",demandJson,"borrow_rate");
        addItemFromKeys(itemsLayout,"贷款用途:",demandJson,"borrow_use");
        addItemFromKeys(itemsLayout,"还款来源:",demandJson,"borrow_payment");
        addItemFromKeys(itemsLayout,"需求紧急度:",demandJson,"demand_urgency");
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the tab-1 layout; the ids looked up in initViewsAndData come from it.
        return inflater.inflate(R.layout.fragment_previews_tab1,container,false);
    }

    @Override
    protected void initViewsAndData() {

        itemsLayout = (LinearLayout) findView(R.id.previews_tab1_items_ll);

        findView(R.id.frag_previews_release_btn).setOnClickListener(this);

        loadingDialog = LoadingDialog.createWithMessage(getActivity(),"");

        // Marked only after itemsLayout and loadingDialog exist, so lazyLoad cannot start a
        // request before the rows have a container.
        prepared = true;

        lazyLoad();
    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(prepared && !isVisible){
        }

    }
    @Override
    protected void lazyLoad() {
        // Logs both gate flags, so a skipped load can be traced.
        Logger.d("HomeFragment lazyLoad,isPrepared:"+prepared+",isVisible:"+isVisible);
        if(!prepared || !isVisible){
            return;
        }

        // Sends "demand" as type_info; the reply arrives in showData above.
        loadPreview(DEMAND_TYPE,loadingDialog);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a result comes back, still subject to the prepared and visible checks.
        lazyLoad();
    }

    @Override
    public void onClick(View view) {

        // Publishes the whole requirement from this tab as well.
        if(view.getId() == R.id.frag_previews_release_btn){
            submitRequirement();
        }
    }


}
