/*
 * Shows a loan manager's profile and product list, loaded from the server by the product id passed
 * in the Intent. The response fills the header fields and rebuilds productItems, the list the
 * inner adapter reads directly. The submit button needs a logged-in user. It sends the user's need
 * id together with this product id, refreshing user data first when the stored need id is empty or
 * the text "null". Both requests share progressDialog, so it is created before the first load.
 */
package com.calrolio.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanManagerDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView nameText;
    private TextView companyText;
    private TextView scoreText;
    private TextView applyNumText;
    private TextView successNumText;
    private TextView noProductText;
    private ImageView logoImage;

    /**
     * May be null when the extra is absent; it goes as "uid" in the detail request and as "id" in
     * the delivery request.
     */
    private String productId;//产品id

    private ListView productListView;
    private ProductAdapter adapter;
    /**
     * Rebuilt in place by showManagerDetail and read directly by ProductAdapter, so
     * notifyDataSetChanged must follow every rebuild.
     */
    private List<ProductItem> productItems=new ArrayList<>();

    @Override
    public void configureLayout() {
        // Fields read by the base activity to choose the layout and add a title bar.
        layoutId=R.layout.activity_loan_manager_detail;
        hasTitleBar=true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("产品详情");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        nameText=(TextView) findView(R.id.manager_detail_name_tv);
        companyText=(TextView) findView(R.id.manager_detail_company_tv);
        scoreText=(TextView) findView(R.id.manager_detail_score_tv);
        applyNumText=(TextView) findView(R.id.manager_detail_appy_num_tv);
        successNumText=(TextView) findView(R.id.manager_detail_success_num_tv);
        logoImage=(ImageView) findView(R.id.manager_detail_logo_iv);

        noProductText=(TextView) findView(R.id.manager_detail_no_product_tv);

        findView(R.id.loan_detail_btn).setOnClickListener(this);

        productListView=(ListView) findView(R.id.manager_detail_product_lv);
        adapter=new ProductAdapter(getContext());
        productListView.setAdapter(adapter);

        productId=getIntent().getStringExtra(LoanFragment.KEY_PRODUCT_ID);

        // Created before loadManagerDetail because both the scheduler transform and the subscriber
        // receive this dialog.
        progressDialog= LoadingDialog.createWithMessage(getContext(),"数据刷新中...");

        loadManagerDetail(productId);
    }

    private void loadManagerDetail(String id){
        RequestBody requestBody=new RequestParams().put("uid",id).toRequestBody();
        addDisposable(MyApplication.getApi().getLoanManagerDetail(requestBody).compose(RxSchedulers.io_main(getContext(),progressDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),progressDialog) {
                    @Override
                    protected void onHandleSuccess(String string) {
                        showResult(string);
                    }

                    protected void showResult(String string) {
                        Logger.d("信贷经理详情页信息,onHandleSuccess："+string);
                        // Only when handleResponse returns false is the data object extracted and
                        // shown.
                        if(!ResponseHelper.handleResponse(LoanManagerDetailActivity.this.getContext(),string)){
                            JSONObject jsonObject=ResponseHelper.getData(string);
                            LoanManagerDetailActivity.this.showManagerDetail(jsonObject);
                        }
                    }
                }));
    }

    private void showManagerDetail(JSONObject jsonObject){
        // optString yields an empty string for a missing key, so a profile without head_portrait
        // requests the bare base URL; the placeholder is used while loading and on error.
        String logoUrl="http://www.loanhub.example/"+jsonObject.optString("head_portrait");
        ImageLoader.loadImageWithPlaceholder(getContext(),logoUrl,logoImage,R.drawable.ic_default_head,R.drawable.ic_default_head);
        nameText.setText(jsonObject.optString("appellation"));
        companyText.setText(jsonObject.optString("name"));
        scoreText.setText(jsonObject.optString("score"));
        // A missing apply_num leaves only the suffix, giving "人申请".
        applyNumText.setText(jsonObject.optString("apply_num")+"人申请");
        successNumText.setText("成功受理"+jsonObject.optString("acceptance_num")+"笔贷款");

        // A missing product array is treated as empty, so the list is cleared and the empty-state
        // text is shown.
        JSONArray productArray=jsonObject.optJSONArray("product");
        if(productArray==null){
            productArray=new JSONArray();
        }
        // Cleared before refilling so a repeated load replaces the items instead of appending to
        // them.
        productItems.clear();
        for(int i=0;i<productArray.length();i++){
            JSONObject productObj=productArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if(productObj==null){
                continue;
            }

            String productName=productObj.optString("p_name");
            // For example, "5.2" becomes "5.2%", and min 10 with max 50 becomes "10-50万".
            String rate=productObj.optString("p_interest_rate")+"%";
            String amount=productObj.optString("p_min_credit")+"-"+productObj.optString("p_max_credit")+"万";
            String type=productObj.optString("p_type");
            // A product is kept only if its p_type matches an option value from OptionConfig
            // "p_type"; the option's name is then shown. Products with an empty type or an unknown
            // type are dropped.
            if(!TextUtils.isEmpty(type)){
                String typeName="";
                List<BottomOptionDialog.OptionItem> options= OptionConfig.getOptions("p_type");
                for(int j=0;j<options.size();j++){
                    if(type.equals(options.get(j).getValue())){
                        typeName=options.get(j).getName();
                        break;
                    }
                }
                if(!TextUtils.isEmpty(typeName)) {
                    productItems.add(new ProductItem(productName, rate, amount, typeName));
                }
            }
        }
        // The empty-state text and the list are shown exclusively of each other, based on how many
        // products survived the filter.
        if(productItems.size()==0){
            noProductText.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.GONE);
        }else{
            noProductText.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
        }
        if(adapter!=null&&productListView!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loan_detail_btn://投递借款需求书
                // With no logged-in user, a confirm dialog opens LoginActivity and the submission
                // stops here.
                if(MyApplication.currentUser == null){
                    showConfirmDialog("您还未登录!请先登录!",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }
                    });
                    return;
                }
                String needId=MyApplication.currentUser.getNeedId();
                // A missing need id may be stale, so user data is refreshed first and the
                // submission uses the refreshed value.
                if(TextUtils.isEmpty(needId)||"null".equals(needId)) {
                    LoadingDialog loadingDialog = LoadingDialog.createWithMessage(getContext(), "投递中");
                    AppUpdater.refreshUserData(new AppUpdater.BalanceCallback() {
                        @Override
                        public void onSuccess() {
                            // Reads currentUser again after the refresh; submitRequirementBook
                            // repeats the empty check and shows a toast if the id is still
                            // missing.
                            submitRequirementBook(MyApplication.currentUser.getNeedId());
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed refresh only shows the error; nothing is submitted.
                            showToast(errorMsg);
                        }
                    },loadingDialog);
                }else{
                    submitRequirementBook(needId);
                }
                break;
            case R.id.titlebar_left_img:
                finish();
                break;
        }
    }

    /**
     * Sends type "1", the need id as f_id and this page's productId as id. A successful response
     * shows its resultInfo as a toast.
     */
    private void submitRequirementBook(String needId){
        if(TextUtils.isEmpty(needId)||"null".equals(needId)){
            showToast("您还没有借款需求书!无法投递!");
            return;
        }
        RequestBody requestBody=new RequestParams().put("type","1").put("f_id",needId).put("id",productId).toRequestBody();
        addDisposable(MyApplication.getApi().deliverRequirementBook(requestBody).compose(RxSchedulers.io_main(getContext(),progressDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),progressDialog) {
                    @Override
                    protected void onHandleSuccess(String string) {
                        showResult(string);
                    }

                    protected void showResult(String string) {
                        Logger.d("投递借款需求书页面 onHandleSuccess："+string);
                        if(!ResponseHelper.handleResponse(LoanManagerDetailActivity.this.getContext(),string)){
                            JSONObject jsonObject=ResponseHelper.getData(string);
                            LoanManagerDetailActivity.this.showToast(jsonObject.optString("resultInfo"));
                        }
                    }
                }));
    }

    /**
     * Holds display-ready strings built by showManagerDetail, already formatted with the "%" and
     * "万" units and the type name.
     */
    class ProductItem{
        String productName;//产品名称
        String rate;//利息
        String amount;//可贷金额
        String type;//类型

        public ProductItem(String productName,String rate,String amount,String type){
            this.productName=productName;
            this.rate=rate;
            this.amount=amount;
            this.type=type;
        }

        public String getProductName() {
            return productName;
        }

        public String getRate() {
            return rate;
        }

        public String getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Reads the outer productItems list directly, so its count and rows always follow the
     * activity's current list; item ids are just positions.
     */
    class ProductAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;

        public ProductAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return productItems.size();
        }

        @Override
        public Object getItem(int position) {
            return productItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its four text views in a tag; a recycled
            // row reuses the cached holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_manager_detail_product, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_product_name);
                holder.rateText = (TextView) convertView.findViewById(R.id.item_product_rate);
                holder.amountText=(TextView) convertView.findViewById(R.id.item_product_amount);
                holder.typeText=(TextView) convertView.findViewById(R.id.item_product_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ProductItem item = productItems.get(position);
            holder.nameText.setText(item.getProductName());
            holder.rateText.setText(item.getRate());
            holder.amountText.setText(item.getAmount());
            holder.typeText.setText(item.getType());

            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
            public TextView rateText;
            public TextView amountText;
            public TextView typeText;
        }
    }
}
