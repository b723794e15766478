/*
 * Loads the user's borrowing requirement record from the server and shows it as a summary header
 * plus a grid of section tiles, each tile opening an editing screen for that section.
 * initViewsAndData looks up the views, builds the tiles, draws a default state and then calls
 * lazyLoad. lazyLoad fetches the record only once the fragment is prepared and visible. A
 * successful load copies the values into fields, sets each tile's flag and calls refreshUi, which
 * rebuilds the shared items list that the grid adapter and the click listener both index by
 * position. Returning from any screen started here, or confirming the publish dialog, runs
 * lazyLoad again, so the page always reloads from the server.
 */
package com.calrolio.ui.requirementbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.requirementbook.previews.PreviewsActivity;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.util.ImageLoader;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的借款需求书
 */
public class RequirementBookFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View references are filled in initViewsAndData; refreshUi writes to them, so it must not run
     * before that lookup.
     */
    private TextView nameText;
    private ImageView headImage;
    private TextView identityText;
    private TextView amountText;
    private TextView durationText;
    private TextView releaseDateText;
    private TextView releaseDateLabelText;
    private Button releaseButton;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Rebuilt by refreshUi on every load; GridAdapter and the grid click listener both read it by
     * position, so its order is the order of tiles on screen.
     */
    private List<GridItem> items = new ArrayList<>();
    /**
     * Key under which newInstance stores its argument in the fragment's argument bundle.
     */
    private static final String ARGUMENT_KEY = "argumentKey";
    /**
     * Set at the end of initViewsAndData; until then lazyLoad returns without loading, because the
     * views and tiles it updates do not exist yet.
     */
    private boolean isPrepared = false;
    /**
     * The server's "type" value. 0 hides the header details and shows the nine-tile layout, 1
     * shows details with the same nine tiles, 2 shows details with the twelve-cell layout, and any
     * other value leaves the grid empty.
     */
    private int requirementType = 0;
    /**
     * Per-section values from the server, 0 when the key is missing; each is also pushed into the
     * matching GridItem, where any nonzero value counts as flagged.
     */
    private int basicInfoFlag = 0;
    private int demandInfoFlag = 0;
    private int enterpriseInfoFlag = 0;
    private int personalInfoFlag = 0;
    private int creditInfoFlag = 0;
    private int houseInfoFlag = 0;
    private int carInfoFlag = 0;
    private int equipmentInfoFlag = 0;
    private int policyInfoFlag = 0;
    private int otherAssetsFlag = 0;
    private int guaranteeInfoFlag = 0;
    /**
     * Header texts from the last load, defaulting to empty so refreshUi can draw the page before
     * any response arrives.
     */
    private String identityType = "";
    private String borrowMoney = "";
    private String borrowTerm = "";
    private String saveTime = "";
    private String headPortrait = "";
    /**
     * Record id sent to every section screen and to the publish request; a JSON null is stored as
     * empty.
     */
    private String commonId = "";
    private String mobile = "";


    /**
     * Used only while publishing; loading uses the inherited progressDialog instead.
     */
    private LoadingDialog loadingDialog;

    /**
     * Used both as the intent extra name for the record id and as the request parameter name in
     * publishRequirement.
     */
    public static String COMMON_ID_KEY = "common_id";

    /**
     * Tiles are created once in initGridItems and kept across loads; each load updates their flags
     * in place and refreshUi only re-adds the same objects to items.
     */
    private GridItem basicInfoItem;
    private GridItem demandInfoItem;
    private GridItem enterpriseInfoItem;
    private GridItem personalInfoItem;
    private GridItem creditInfoItem;
    private GridItem houseInfoItem;
    private GridItem carInfoItem;
    private GridItem equipmentInfoItem;
    private GridItem policyInfoItem;
    private GridItem otherAssetsItem;
    private GridItem guaranteeInfoItem;

    private int pendingIndex;

    /**
     * Both are hidden while requirementType is 0 and shown otherwise.
     */
    private LinearLayout operationLayout;
    private LinearLayout infoRootLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.fragment_requirementbook, container, false);
    }


    /**
     * Factory that stores the argument in the bundle; the fragment reads the bundle only for a
     * null check and no other value comes from it.
     */
    public static RequirementBookFragment newInstance(String argument) {
        RequirementBookFragment fragment = new RequirementBookFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY, argument);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        // View creation is left to BaseFragment; the argument bundle does not change the result.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("");
        findView(R.id.titlebar_left_img).setVisibility(View.INVISIBLE);

        nameText = findView(R.id.requirement_book_name_tv);
        headImage = findView(R.id.requirement_book_head_iv);
        identityText = findView(R.id.requirement_book_identity_tv);
        amountText = findView(R.id.requirement_book_amount_tv);
        durationText = findView(R.id.requirement_book_duration_tv);
        operationLayout = findView(R.id.requirement_book_operation);
        infoRootLayout = findView(R.id.requirement_book_info_root);
        findView(R.id.requirement_book_preview_tv).setOnClickListener(this);
        findView(R.id.requirement_book_refresh_tv).setOnClickListener(this);
        findView(R.id.requirement_book_recommend_tv).setOnClickListener(this);
        releaseDateText = findView(R.id.requirement_book_release_date_tv);
        releaseDateLabelText = findView(R.id.requirement_book_release_date_label_tv);
        releaseButton = findView(R.id.requirement_book_release_btn);
        releaseButton.setOnClickListener(this);

        gridView = findView(R.id.requirement_book_gridview);
        gridAdapter = new GridAdapter(getActivity());
        gridView.setAdapter(gridAdapter);

        // Chooses the screen by the tile's title. Placeholder tiles have an empty title and are
        // ignored, and a title matching no case starts nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, which matches the adapter because getCount and
                // getView read the same list.
                String title = items.get(position).getTitle();
                if(!TextUtils.isEmpty(title)){
                    Intent intent = new Intent();
                    switch (title) {
                        case "基本信息":
                            intent.setClass(getActivity(), BasicInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            // All section screens use the same request code; onActivityResult
                            // ignores it and reloads on any return.
                            startActivityForResult(intent,1112);
                            break;
                        case "需求信息":
                            intent.setClass(getActivity(), NeedInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "企业信息":
                            intent.setClass(getActivity(), EnterpriseInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "职业信息":
                            intent.setClass(getActivity(), ProfessionalInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "信用与负债":
                            intent.setClass(getActivity(), CreditInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "房产信息":
                            intent.setClass(getActivity(), HouseInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "车产信息":
                            intent.setClass(getActivity(), CarInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "设备信息":
                            intent.setClass(getActivity(), DeviceInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "保单信息":
                            intent.setClass(getActivity(), PolicyInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "其他资产":
                            intent.setClass(getActivity(), OtherInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                        case "担保信息":
                            intent.setClass(getActivity(), EnsureInfoActivity.class);
                            intent.putExtra(COMMON_ID_KEY,commonId);
                            startActivityForResult(intent,1112);
                            break;
                    }
                }
            }
        });

        // progressDialog is shown during the load request and loadingDialog during publishing.
        progressDialog = LoadingDialog.createWithMessage(getActivity(), "",false);
        loadingDialog = LoadingDialog.createWithMessage(getActivity(), "");
        // Tiles must exist before refreshUi adds them to items; with requirementType still 0 this
        // first pass shows the nine-tile layout with the header details hidden.
        initGridItems();
        refreshUi();
        isPrepared = true;
        lazyLoad();
    }

    private void initGridItems() {
        basicInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item1, "基本信息", false);
        demandInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item2, "需求信息", false);
        enterpriseInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item3_1, "企业信息", false);
        personalInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item3_2, "职业信息", false);
        creditInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item4, "信用与负债", false);
        houseInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item5, "房产信息", false);
        carInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item6, "车产信息", false);
        equipmentInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item7, "设备信息", false);
        policyInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item8, "保单信息", false);
        otherAssetsItem = new GridItem(R.drawable.ic_requirement_book_grid_item9, "其他资产", false);
        guaranteeInfoItem = new GridItem(R.drawable.ic_requirement_book_grid_item10, "担保信息", false);
    }

    @Override
    protected void lazyLoad() {
        // Called here from initViewsAndData, onActivityResult and the publish dialog. It proceeds
        // only when the view setup has finished and the inherited isVisible flag is true.
        Logger.d("RequirementBookFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);
        if (!isPrepared || !isVisible) {
            return;
        }
        // Clears any error page left by an earlier failed load before the new request starts.
        setErrorViewVisible(false);
        loadBorrowRequirement();
    }

    private void loadBorrowRequirement() {
        // Starts a user data refresh first; its outcome is not awaited and does not affect the
        // requirement request that follows.
        AppUpdater.refreshUserData(null, null);
        // The load request carries no parameters of its own, only what RequestParams adds by
        // default.
        RequestBody body = new RequestParams().toRequestBody();
        addDisposable(MyApplication.getApi()
                .loadRequirementBook(body)
                .compose(RxSchedulers.io_main(getActivity(), progressDialog))
                .subscribeWith(new BaseSubscriber(getActivity(), progressDialog) {

                    @Override
                    protected void onHandleSuccess(Object data) {
                        handleSuccess((String) data);
                    }

                    // Fields are updated only when ResponseHelper.handleResponse returns false;
                    // otherwise the old values and tiles stay on screen.
                    protected void handleSuccess(String response) {
                        Logger.d("我的借款需求书页面 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getActivity(), response)) {
                            JSONObject dataJSONObject = ResponseHelper.getData(response);
                            // Keys missing from the data object fall back to 0 or empty text
                            // instead of throwing.
                            requirementType = dataJSONObject.optInt("type", 0);
                            commonId = dataJSONObject.optString("common_id", "");
                            // optString returns the text "null" for a JSON null, so that is mapped
                            // to empty; the preview and recommend checks then treat the id as
                            // missing.
                            if ("null".equals(commonId)) {
                                commonId = "";
                            }
                            identityType = dataJSONObject.optString("identity_type", "");
                            borrowMoney = dataJSONObject.optString("borrow_money", "");
                            if (TextUtils.isEmpty(borrowMoney)) {
                                borrowMoney = "";
                            } else {
                                borrowMoney = borrowMoney + "";
                            }
                            borrowTerm = dataJSONObject.optString("borrow_term", "");
                            if (TextUtils.isEmpty(borrowTerm)) {
                                borrowTerm = "";
                            } else {
                                borrowTerm = borrowTerm + "";
                            }
                            mobile = dataJSONObject.optString("mobile", "");
                            saveTime = dataJSONObject.optString("save_time", "");
                            headPortrait = dataJSONObject.optString("head_portrait", "");
                            // Each flag is stored and also copied to its tile; for example
                            // "basicInfo": 2 makes basicInfoItem flagged, and a missing key clears
                            // it.
                            basicInfoFlag = dataJSONObject.optInt("basicInfo", 0);
                            basicInfoItem.setFlagged(basicInfoFlag);
                            demandInfoFlag = dataJSONObject.optInt("demandInfo", 0);
                            demandInfoItem.setFlagged(demandInfoFlag);
                            enterpriseInfoFlag = dataJSONObject.optInt("enterpriseInfo", 0);
                            enterpriseInfoItem.setFlagged(enterpriseInfoFlag);
                            personalInfoFlag = dataJSONObject.optInt("personalInfo", 0);
                            personalInfoItem.setFlagged(personalInfoFlag);
                            creditInfoFlag = dataJSONObject.optInt("creditInfo", 0);
                            creditInfoItem.setFlagged(creditInfoFlag);
                            houseInfoFlag = dataJSONObject.optInt("houseInfo", 0);
                            houseInfoItem.setFlagged(houseInfoFlag);
                            carInfoFlag = dataJSONObject.optInt("carInfo", 0);
                            carInfoItem.setFlagged(carInfoFlag);
                            equipmentInfoFlag = dataJSONObject.optInt("equipmentInfo", 0);
                            equipmentInfoItem.setFlagged(equipmentInfoFlag);
                            policyInfoFlag = dataJSONObject.optInt("policyInfo", 0);
                            policyInfoItem.setFlagged(policyInfoFlag);
                            otherAssetsFlag = dataJSONObject.optInt("other_assets", 0);
                            otherAssetsItem.setFlagged(otherAssetsFlag);
                            guaranteeInfoFlag = dataJSONObject.optInt("guaranteeInfo", 0);
                            guaranteeInfoItem.setFlagged(guaranteeInfoFlag);
                            // Redraws the header and rebuilds items from the values just stored.
                            refreshUi();
                        }
                    }

                    @Override
                    protected void onHandleError(String errorMsg) {
                        super.onHandleError(errorMsg);
                        showErrorView("" + errorMsg, "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadBorrowRequirement();
                            }
                        });
                    }
                }));
    }

    /**
     * Redraws the header from the current fields and rebuilds items for the current
     * requirementType, then tells the adapter to redraw.
     */
    private void refreshUi() {
        // Type 0 hides the operation and info areas and the release date, label and button, but
        // the mobile text and head image below are still set.
        if (requirementType == 0) {
            operationLayout.setVisibility(View.GONE);
            infoRootLayout.setVisibility(View.GONE);
            releaseDateLabelText.setVisibility(View.GONE);
            releaseDateText.setText("");
            releaseButton.setVisibility(View.GONE);
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            infoRootLayout.setVisibility(View.VISIBLE);
            releaseDateLabelText.setVisibility(View.VISIBLE);
            releaseButton.setVisibility(View.VISIBLE);
            identityText.setText(identityType);
            amountText.setText(borrowMoney);
            durationText.setText(borrowTerm);
            releaseDateText.setText(saveTime);
        }
        // The head image is loaded only when a URL is present; with an empty value the image view
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(headPortrait)) {
            ImageLoader.loadRoundedImage(getActivity(), "" + headPortrait, headImage, R.drawable.ic_logo_default, R.drawable.ic_logo_default);
        }
        nameText.setText(mobile);

        // items is cleared first, so a requirementType other than 0, 1 or 2 leaves the grid empty.
        items.clear();
        if (requirementType == 0 || requirementType == 1) {
            items.add(basicInfoItem);//基础信息
            items.add(demandInfoItem);//需求信息
            items.add(personalInfoItem);//个人信息
            items.add(creditInfoItem);//信用与负债
            items.add(houseInfoItem);//房产信息
            items.add(carInfoItem);
            items.add(policyInfoItem);//保单信息
            items.add(otherAssetsItem);//其他资产
            items.add(guaranteeInfoItem);//担保信息
        } else if (requirementType == 2) {
            items.add(basicInfoItem);//基础信息
            items.add(demandInfoItem);//需求信息
            items.add(enterpriseInfoItem);//企业信息
            items.add(creditInfoItem);//信用与负债
            items.add(houseInfoItem);//房产信息
            items.add(carInfoItem);
            items.add(equipmentInfoItem);//设备信息
            items.add(policyInfoItem);//保单信息
            items.add(otherAssetsItem);//其他资产
            items.add(guaranteeInfoItem);//担保信息
            // An empty GridItem has an empty title, so getView draws a blank cell and the click
            // listener ignores it.
            items.add(new GridItem());//空位
            items.add(new GridItem());//空位
        }
        // The guard allows refreshUi to run before the adapter exists.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("RequirementBookFragment onActivityResult,requestCode:" + requestCode);
        lazyLoad();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.requirement_book_preview_tv:
                intent.setClass(getActivity(), PreviewsActivity.class);
                // Preview opens only with a non-empty id; otherwise a toast is shown and nothing
                // starts.
                if (TextUtils.isEmpty(commonId)) {
                    showToast("");//common_id异常
                } else {
                    intent.putExtra(COMMON_ID_KEY, commonId);
                    startActivityForResult(intent,1112);
                }
                break;
            // The refresh view and the release button both publish the record.
            case R.id.requirement_book_refresh_tv:
                publishRequirement();
                break;
            case R.id.requirement_book_recommend_tv:
                intent.setClass(getActivity(), RecommendActivity.class);
                // Recommend also rejects the text "null", although a successful load has already
                // turned that into empty.
                if (TextUtils.isEmpty(commonId) || "null".equals(commonId)) {
                    showToast("");//common_id异常
                } else {
                    intent.putExtra(COMMON_ID_KEY, commonId);
                    startActivityForResult(intent,1112);
                }
                break;
            case R.id.requirement_book_release_btn://发布借款需求书事件。
                publishRequirement();
                break;
        }
    }

    /**
     * Sends commonId, even when it is empty, to the release endpoint. On success the server's
     * resultInfo is shown in a dialog, and the page reloads only when that dialog's button
     * listener runs.
     */
    private void publishRequirement() {//发布借款需求书。
        RequestBody body = new RequestParams().put(COMMON_ID_KEY, commonId).toRequestBody();
        addDisposable(MyApplication.getApi()
                .releaseFinancing(body)
                .compose(RxSchedulers.io_main(getActivity(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getActivity(), loadingDialog) {

                    @Override
                    protected void onHandleSuccess(Object data) {
                        handleSuccess((String) data);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("发布借款需求书 onHandleSuccess：" + response);
                        // The dialog appears only when ResponseHelper.handleResponse returns
                        // false; otherwise no reload is triggered.
                        if (!ResponseHelper.handleResponse(getActivity(), response)) {//发布成功，需要刷新页面。
                            JSONObject dataJSONObject = ResponseHelper.getData(response);
                            showMessageDialog(dataJSONObject.optString("resultInfo", ""), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lazyLoad();
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Reads the fragment's items list directly rather than holding a copy, so every change to
     * items must be followed by notifyDataSetChanged.
     */
    private class GridAdapter extends BaseAdapter {
        private Context context;

        GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_requirement_book_grid, null);
                holder = new GridItemHolder();
                holder.logoImage = convertView.findViewById(R.id.grid_logo_iv);
                holder.titleText = convertView.findViewById(R.id.grid_title_tv);
                holder.statusText = convertView.findViewById(R.id.grid_status_tv);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            GridItem item = items.get(position);
            // Placeholder cells hide the icon instead of removing it, so the cell keeps its space
            // in the grid.
            if (TextUtils.isEmpty(item.getTitle())) {//使用空白gridItem占位。
                holder.logoImage.setVisibility(View.INVISIBLE);//填空占位符。
                holder.titleText.setText("");
                holder.statusText.setText("");
            } else {
                holder.logoImage.setVisibility(View.VISIBLE);
                holder.logoImage.setImageResource(item.getIconRes());
                holder.titleText.setText(item.getTitle());
                // Flagged tiles get the hint colour and unflagged tiles green.
                if (item.isFlagged()) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black_font_hint_color));
                    holder.statusText.setText("");
                } else {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                    holder.statusText.setText("");
                }
            }

            // The title view's tag holds the cell and the status view's tag holds its position;
            // alignRowHeights reads both back.
            holder.titleText.setTag(convertView);
            holder.statusText.setTag(position);
            return convertView;
        }


        /**
         * Caches the three child views of one cell so getView avoids repeated findViewById calls
         * on recycled cells.
         */
        private class GridItemHolder {
            ImageView logoImage;
            TextView titleText;
            TextView statusText;


            /**
             * Adds a layout listener that runs on every global layout. For positions above 0 it
             * compares this cell with the grid child one index before it and gives the shorter the
             * taller height. For example, a cell at position 3 that is 120 px tall next to child 2
             * at 100 px sets child 2 to 120 px, and equal heights change nothing.
             */
            public void alignRowHeights() {
                titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int position = (Integer) statusText.getTag();
                        Logger.d("onGlobalLayout position:" + position);
                        if (position > 0) {//从第二项开始执行给高度，包括第二项。
                            View pendingView = (View) titleText.getTag();
                            int height = pendingView.getHeight();
                            Logger.d("position:" + position + ",height:" + height);
                            View anotherView = gridView.getChildAt(position - 1);
                            if (anotherView != null) {
                                int anotherViewHeight = anotherView.getHeight();
                                Logger.d("position:" + (position - 1) + ",height:" + anotherViewHeight);
                                if (height > anotherViewHeight) {
                                    anotherView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                                } else if (height < anotherViewHeight) {
                                    pendingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, anotherViewHeight));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * One grid tile: icon resource, title and a flag. The no-argument form keeps an empty title,
     * and that empty title is what marks a placeholder.
     */
    private class GridItem {
        int iconRes;//图标ID
        String title = "";//标题
        boolean flagged;


        GridItem() {
        }

        /**
         * Any nonzero flag value means flagged; for example, 0 gives false and both 1 and 2 give
         * true.
         */
        GridItem(int iconRes, String title, int flagged) {
            this.iconRes = iconRes;
            this.title = title;
            this.flagged = flagged == 0 ? false : true;
        }

        GridItem(int iconRes, String title, boolean flagged) {
            this.iconRes = iconRes;
            this.title = title;
            this.flagged = flagged;
        }

        /**
         * Uses the same rule as the int constructor: 0 clears the flag and any other value sets
         * it.
         */
        void setFlagged(int flagged) {
            this.flagged = flagged == 0 ? false : true;
        }

        boolean isFlagged() {
            return flagged;
        }

        int getIconRes() {
            return iconRes;
        }

        String getTitle() {
            return title;
        }
    }
}
