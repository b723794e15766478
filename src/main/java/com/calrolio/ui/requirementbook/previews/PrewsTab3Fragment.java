/*
 * Shows the identity part of a requirement preview. newInstance puts the requirement id into the
 * arguments, and onCreateView copies it into the inherited requirementId. initViewsAndData then
 * binds the item list and the release button, sets isPrepared and calls lazyLoad. lazyLoad
 * requests the identity-type preview through loadPreview, but only while the fragment is both
 * prepared and visible. showData rebuilds the rows from the identity_info object of the JSON it
 * receives, and the release button hands off to submitRequirement.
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

public class PrewsTab3Fragment extends BasePreviewsFragment implements View.OnClickListener
{
	/**
	 * Becomes true only in initViewsAndData, after the views are bound. lazyLoad does nothing before
	 * that.
	 */
	private boolean              isPrepared = false;
	private LinearLayout itemsLayout;

	/**
	 * The activity is assigned straight to the inherited field and is not part of the Bundle. Only
	 * the requirement id goes into the arguments, under RequirementBookFragment.COMMON_ID_KEY.
	 */
	public static BaseFragment newInstance(String requirementId, Activity activity)
	{
		PrewsTab3Fragment fragment = new PrewsTab3Fragment();
		fragment.activity = activity;
		Bundle bundle = new Bundle();
		bundle.putString(RequirementBookFragment.COMMON_ID_KEY, requirementId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Assigned before delegating to super.onCreateView, so requirementId is already set for
		// the base setup. A missing key yields an empty string.
		if(getArguments() != null) {
			requirementId = getArguments().getString(RequirementBookFragment.COMMON_ID_KEY, "");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void showData(JSONObject data)
	{
		// A missing or non-object identity_info becomes an empty object, so every lookup below
		// runs against a non-null object.
		JSONObject identity_info = data.optJSONObject("identity_info");
		if(identity_info == null)
			identity_info = new JSONObject();
		// Clearing first means a reload, such as the one after onActivityResult, replaces the rows
		// instead of appending a second copy.
		itemsLayout.removeAllViews();
		addItemFromKeys(itemsLayout, "是否法定代表人:", identity_info, "legal_representative");
		addItemFromKeys(itemsLayout, "企业经营地:", identity_info, "place_business");
		addItemFromKeys(itemsLayout, "营业执照年限:", identity_info, "business_license_years");
		addItemFromKeys(itemsLayout, "注册资金:", identity_info, "registered_capital");
		addItemFromKeys(itemsLayout, "所属行业:", identity_info, "industry");
		addItemFromKeys(itemsLayout, "企业性质:", identity_info, "enterprise_nature");
		addItemFromKeys(itemsLayout, "资产负债率:", identity_info, "asset_liability_ratio");
		addItemFromKeys(itemsLayout, "月对公流水:", identity_info, "months_public_water");
		addItemFromKeys(itemsLayout, "月对私流水:", identity_info, "months_private_water");
		addItemFromKeys(itemsLayout, "年营业额(万元):", identity_info, "annual_turnover");
		addItemFromKeys(itemsLayout, "年净利润:", identity_info, "year_net_profit");
		addItemFromKeys(itemsLayout, "全年开票额:", identity_info, "annual_invoice_amount");
		addItemFromKeys(itemsLayout, "年营业收入:", identity_info, "year_operating_income");
		addItemFromKeys(itemsLayout, "企业名称:", identity_info, "enterprise_name");
		addItemFromKeys(itemsLayout, "企业详细地址:", identity_info, "enterprise_detailed_address");
		addItemFromKeys(itemsLayout, "企业类型:", identity_info, "enterprise_type");
		addItemFromKeys(itemsLayout, "企业规模(人):", identity_info, "enterprise_size");
		addItemFromKeys(itemsLayout, "月均总收入(元):", identity_info, "monthly_income");
		addItemFromKeys(itemsLayout, "收入发放类型:", identity_info, "income_type");
		addItemFromKeys(itemsLayout, "月均打卡(元):", identity_info, "monthly_punch_wage");
		addItemFromKeys(itemsLayout, "能否提供收入证明:", identity_info, "income_certificate");
		addItemFromKeys(itemsLayout, "现单位工作时间:", identity_info, "working_hours");
		// The work location row is built from two keys, province then city.
		addItemFromKeys(itemsLayout, "工作所在地:", identity_info, "work_province", "work_city");
		addItemFromKeys(itemsLayout, "就职公司类型:", identity_info, "company_type");
		addItemFromKeys(itemsLayout, "职位:", identity_info, "work_position");
		addItemFromKeys(itemsLayout, "是否正式编制:", identity_info, "formal_establishment");
		addItemFromKeys(itemsLayout, "社保公积金情况:", identity_info, "social_security_info");
		addItemFromKeys(itemsLayout, "社保连续缴纳时间:", identity_info, "social_security_time");
		addItemFromKeys(itemsLayout, "社保月缴总额(元):", identity_info, "social_security_money");
		addItemFromKeys(itemsLayout, "公积金连续缴纳时间:", identity_info, "accumulation_fund_time");
		addItemFromKeys(itemsLayout, "公积金月缴总额(元):", identity_info, "accumulation_fund_money");
		addItemFromKeys(itemsLayout, "就职公司名称:", identity_info, "company_name");

		// If none of the keyed lookups above added a row, a single "identity info: not filled in"
		// row is shown, so the list is never left empty.
		if(itemsLayout.getChildCount() == 0)
			addItem(itemsLayout, "身份信息:", "未完善", true);
	}

	@Override
	protected void onInvisible()
	{
		super.onInvisible();
		if(isPrepared && !isVisible)
		{
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the tab1 layout, which must contain previews_tab1_items_ll and
		// frag_previews_release_btn for initViewsAndData.
		return inflater.inflate(R.layout.fragment_previews_tab1, container, false);
	}

	@Override
	protected void initViewsAndData()
	{
		// The views are bound before isPrepared becomes true, because lazyLoad only fetches once
		// that flag is set and showData writes into itemsLayout.
		itemsLayout = (LinearLayout) findView(R.id.previews_tab1_items_ll);
		findView(R.id.frag_previews_release_btn).setOnClickListener(this);
		loadingDialog = LoadingDialog.createWithMessage(getActivity(), "");
		isPrepared = true;

		// Handles a tab that is already visible when its views are bound. Otherwise the fetch
		// waits for a later lazyLoad call.
		lazyLoad();
	}

	@Override
	protected void lazyLoad()
	{
		Logger.d("HomeFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);
		// Both checks matter. Without isPrepared, itemsLayout and loadingDialog would not yet be
		// set up, and without isVisible, hidden tabs would fetch as well.
		if(!isPrepared || !isVisible)
		{
			return;
		}

		// IDENTITY_TYPE selects the preview section this tab requests.
		loadPreview(IDENTITY_TYPE, loadingDialog);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning result, whatever its request or result code, reruns lazyLoad, which
		// still applies the prepared and visible checks.
		lazyLoad();
	}

	@Override
	public void onClick(View v)
	{
		// Only the release button id is handled; any other view id does nothing.
		switch(v.getId())
		{
			case R.id.frag_previews_release_btn:
				submitRequirement();
				break;
		}
	}
}
