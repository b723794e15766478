/*
 * Shared base for the requirement-preview tabs. It reads the requirement id from the fragment
 * arguments, asks the API for one section of the preview, and passes the parsed data object to the
 * subclass's showData. showData then builds rows with the addItem helpers, each row a title/value
 * view appended to a LinearLayout. submitRequirement sends the same id to publish the requirement.
 * On success it replaces the content with a message whose click closes the host activity stored by
 * newInstance.
 */
package com.calrolio.ui.requirementbook.previews;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.requirementbook.RequirementBookFragment;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @描述 预览需求书的 BaseFragment
 */
public abstract class BasePreviewsFragment extends BaseFragment {

    /**
     * Section keys sent as type_info by loadPreview; for example, PrewsTab1Fragment passes
     * BASIC_TYPE and so requests "basic".
     */
    protected static final String BASIC_TYPE = "basic";//基本信息
    protected static final String DEMAND_TYPE = "demand";//需求信息
    protected static final String IDENTITY_TYPE = "identity";//本人信息
    protected static final String ASSETS_TYPE = "assets";//资产信息
    protected static final String OTHER_TYPE = "other";//其他信息

    /**
     * Host activity handed in by each tab's newInstance rather than taken from the fragment; the
     * success click in submitRequirement finishes it when it is non-null.
     */
    protected Activity activity;

    /**
     * Starts empty, and Bundle.getString with a default returns "" for a missing or null entry, so
     * this field is never null.
     */
    protected String requirementId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getArguments() != null){
            requirementId = getArguments().getString(RequirementBookFragment.COMMON_ID_KEY,"");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * @描述 加载预览信息（请求时不显示加载对话框）
     * @param type 获取类型
     */
    protected void loadPreview(final String type, final LoadingDialog loadingDialog){

        // The id picks the requirement and type_info picks which section of its preview the server
        // returns.
        RequestBody requestBody = new RequestParams()
                .put("common_id",requirementId)
                .put("type_info",type)
                .toRequestBody();

        addDisposable(MyApplication.getApi()
                .getPreviewInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getActivity(), null))
                .subscribeWith(new ActivitySubscriber<String>(getActivity(), null) {
                    @Override
                    protected void onHandleSuccess(String response) {
                        Logger.d("预览信息,type:"+type+",onHandleSuccess：" + response);
                        // showData runs only when handleResponse returns false; a true result
                        // leaves the current rows as they are.
                        if (!ResponseHelper.handleResponse(BasePreviewsFragment.this.getActivity(), response)) {
                            JSONObject data = ResponseHelper.getData(response);
                            BasePreviewsFragment.this.showData(data);
                        }
                    }
                }));
    }

    /**
     * Receives the object from ResponseHelper.getData; each tab picks its own section from it and
     * rebuilds its rows.
     */
    protected abstract void showData(JSONObject data);

    /**
     * Adds a row unconditionally, even for an empty value, unlike the key-based helpers below.
     */
    protected void addItem(LinearLayout parent,String title,String value, boolean isFakeBold){
        parent.addView(createItemView(title, value,isFakeBold));
    }

    /**
     * Joins the non-empty values of the keys, in key order, with commas, and adds a row only if at
     * least one is non-empty. For example, keys holding "A", "" and "C" give "A,C"; if all are
     * empty or missing, no row is added.
     */
    protected void addItemFromKeys(LinearLayout parent,String title,JSONObject itemJson, boolean isFakeBold,String... keys){
        StringBuilder valueSb = new StringBuilder();

        for (int i = 0; i < keys.length; i++) {
            String valueItem = itemJson.optString(keys[i], "");
            if(!TextUtils.isEmpty(valueItem)){
                // A comma goes only between kept values, so a skipped key never leaves a leading
                // or doubled comma.
                if(valueSb.length() > 0){
                    valueSb.append(",");
                }
                valueSb.append(valueItem);
            }
        }

        if(!TextUtils.isEmpty(valueSb)){
            parent.addView(createItemView(title,valueSb.toString(),isFakeBold));
        }
    }
    protected void addItemFromKeys(LinearLayout parent,String title,JSONObject itemJson,String... keys){
        addItemFromKeys(parent,title,itemJson,false,keys);
    }



    /**
     * Maps an integer flag to one of two strings: 1 shows reponseTrue and 0 shows reponseFalse.
     * Any other value, including a missing key read as -1, adds no row, as does an empty chosen
     * string. The title is never bold.
     */
    protected void addItemByFlag(LinearLayout parent,String title,JSONObject itemJson,String flagKey ,String reponseTrue,String reponseFalse){
        int flagValue = itemJson.optInt(flagKey, -1);
        String value = "";
        if(flagValue == 1){
            value = reponseTrue;
        }else if(flagValue == 0){
            value = reponseFalse;
        }

        if(!TextUtils.isEmpty(value)){
            parent.addView(createItemView(title,value));
        }
    }


    /**
     * Inflates against a throwaway LinearLayout with attachToRoot false, so the item gets
     * LinearLayout layout params without being attached; the caller adds it to the real parent.
     */
    protected View createItemView(String title,String value,boolean isFakeBold){
        LinearLayout layout = new LinearLayout(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.previews_item_layout, layout, false);

        TextView titleTv =  view.findViewById(R.id.previews_title_tv);
        // Fake bold thickens the drawn title text without changing its typeface.
        titleTv.getPaint().setFakeBoldText(isFakeBold);
        titleTv.setText(title);

        TextView valueTv = view.findViewById(R.id.previews_value_tv);
        valueTv.setText(value);

        return view;
    }
    protected View createItemView(String title,String value){
        return createItemView(title,value,false);
    }


    protected void submitRequirement(){

        // Publishes the whole requirement. Unlike loadPreview, it passes the inherited
        // loadingDialog, which the tabs create in initViewsAndData, to both io_main and the
        // subscriber.
        RequestBody requestBody = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY,requirementId)
                .toRequestBody();

        addDisposable(MyApplication.getApi()
                .releaseFinancing(requestBody)
                .compose(RxSchedulers.<String>io_main(getActivity(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getActivity(),loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String response) {
                        Logger.d("预览需求书 基本信息  发布借款需求书 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(BasePreviewsFragment.this.getActivity(), response)) {

                            JSONObject data = ResponseHelper.getData(response);
                            // Shows the server's resultInfo, or "成功!" when that key is absent.
                            // Clicking it closes the host activity, or reloads this tab through
                            // lazyLoad when no activity was handed in.
                            BasePreviewsFragment.this.createLoadEmptyView(data.optString("resultInfo","成功!"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(BasePreviewsFragment.this.activity != null){
                                        BasePreviewsFragment.this.activity.finish();
                                    }else{
                                        BasePreviewsFragment.this.lazyLoad();
                                    }
                                }
                            });
                        }
                    }
                }));
    }

}
