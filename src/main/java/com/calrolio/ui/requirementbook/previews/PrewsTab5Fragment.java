/*
 * Shows the policy, credit, guarantee and equipment part of a requirement preview. The requirement
 * id travels in the arguments and is copied into requirementId in onCreateView. initViewsAndData
 * binds the list and button, sets isPrepared and calls lazyLoad. lazyLoad requests OTHER_TYPE only
 * when the tab is both prepared and visible. showData clears the list and writes four sections in
 * a fixed order: policy, credit, guarantee, then equipment. Policy, guarantee and equipment are
 * switched by have_ flags, while credit depends on whether its object has any keys.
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

public class PrewsTab5Fragment extends BasePreviewsFragment implements View.OnClickListener
{
	/**
	 * True only once initViewsAndData has bound the views. lazyLoad returns early until then.
	 */
	private boolean              isPrepared = false;
	private LinearLayout itemsLayout;

	/**
	 * The activity is stored directly on the instance, and the requirement id goes into the
	 * arguments Bundle under COMMON_ID_KEY.
	 */
	public static BaseFragment newInstance(String requirementId, Activity activity)
	{
		PrewsTab5Fragment fragment = new PrewsTab5Fragment();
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
		// Set before super.onCreateView so the base setup sees the id. A missing key gives an
		// empty string.
		if(getArguments() != null) {
			requirementId = getArguments().getString(RequirementBookFragment.COMMON_ID_KEY, "");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void showData(JSONObject data)
	{
		// Each call starts from an empty list, so reloads do not duplicate rows.
		itemsLayout.removeAllViews();
		// A zero or absent have_policy gives one "no policy" row. Otherwise a header row is
		// followed by the policy_info fields, with an empty object used if policy_info is missing.
		if(data.optInt("have_policy", 0) == 0)
			addItem(itemsLayout,"保单信息:", "无保单", true);
		else
		{
			addItem(itemsLayout,"保单信息:", "", true);
			JSONObject policy_info = data.optJSONObject("policy_info");
			if(policy_info == null)
				policy_info = new JSONObject();
			addItemFromKeys(itemsLayout,"保单类型:", policy_info, "policy_type");
			addItemFromKeys(itemsLayout,"有无中断过缴费:", policy_info, "policy_interrupt");
			addItemFromKeys(itemsLayout,"缴费类型:", policy_info, "policy_payment_type");
			addItemFromKeys(itemsLayout,"保单已生效年限(月):", policy_info, "policy_validity_time");
			addItemFromKeys(itemsLayout,"已缴纳期数(月):", policy_info, "policy_payment_period");
			addItemFromKeys(itemsLayout,"保单每月缴纳金额(元):", policy_info, "policy_monthly_payment_money");
			addItemFromKeys(itemsLayout,"是否缴满保费:", policy_info, "policy_payment_full");
			addItemFromKeys(itemsLayout,"投保人:", policy_info, "policy_applicant");
			addItemFromKeys(itemsLayout,"保险公司:", policy_info, "policy_company");
		}
		// Credit has no have_ flag. The header row appears only when credit_info has at least one
		// key, for example two keys make length() equal 2, while the field rows below are
		// attempted in every case.
		JSONObject credit_info = data.optJSONObject("credit_info");
		if(credit_info == null)
			credit_info = new JSONObject();
		if(credit_info.length() != 0)
			addItem(itemsLayout,"信用信息:", "", true);
		addItemFromKeys(itemsLayout,"个人信用情况:", credit_info, "personal_credit_info");
		addItemFromKeys(itemsLayout,"逾期次数:", credit_info, "exceed_info");
		addItemFromKeys(itemsLayout,"信用卡总额度:", credit_info, "credit_card_limit");
		addItemFromKeys(itemsLayout,"单张信用卡最高额度:", credit_info, "maximum");
		addItemFromKeys(itemsLayout,"信用卡总张数:", credit_info, "credit_card_num");
		addItemFromKeys(itemsLayout,"发卡银行:", credit_info, "bank_name");
		addItemFromKeys(itemsLayout,"信用卡已用额度:", credit_info, "quota_used");
		addItemFromKeys(itemsLayout,"个人欠款情况:", credit_info, "personal_debt");
		addItemFromKeys(itemsLayout,"个人欠款月均还款额:", credit_info, "monthly_average_payment");
		addItemFromKeys(itemsLayout,"欠款余额(万元):", credit_info, "loan_outstanding_balance");
		addItemFromKeys(itemsLayout,"企业信用情况:", credit_info, "enterprise_credit");
		addItemFromKeys(itemsLayout,"企业逾期总次数:", credit_info, "enterprise_overdue_num");
		addItemFromKeys(itemsLayout,"企业逾期最长时间(月):", credit_info, "enterprise_overdue_max_time");
		addItemFromKeys(itemsLayout,"企业欠款情况:", credit_info, "enterprise_business_arrears");
		addItemFromKeys(itemsLayout,"企业欠款余额:", credit_info, "enterprise_business_arrears_money");
		// A zero or absent have_guarantee gives a "no guarantee" row. Otherwise a header and the
		// single guarantee_advantage field from guarantee_info are shown.
		if(data.optInt("have_guarantee", 0) == 0)
			addItem(itemsLayout,"担保信息:", "无担保", true);
		else
		{
			addItem(itemsLayout,"担保信息:", "", true);
			JSONObject guarantee_info = data.optJSONObject("guarantee_info");
			if(guarantee_info == null)
				guarantee_info = new JSONObject();
			addItemFromKeys(itemsLayout,"担保人优势:", guarantee_info, "guarantee_advantage");
		}
		// A zero or absent have_equipment gives a "no equipment" row. Otherwise a header is
		// followed by five equipment_info fields.
		if(data.optInt("have_equipment", 0) == 0)
			addItem(itemsLayout,"设备信息:", "无设备", true);
		else
		{
			addItem(itemsLayout,"设备信息:", "", true);
			JSONObject equipment_info = data.optJSONObject("equipment_info");
			if(equipment_info == null)
				equipment_info = new JSONObject();
			addItemFromKeys(itemsLayout,"设备年限(月):", equipment_info, "equipment_life");
			addItemFromKeys(itemsLayout,"设备目前净值(万元):", equipment_info, "equipment_worth");
			addItemFromKeys(itemsLayout,"设备购买价格(万元):", equipment_info, "equipment_price");
			addItemFromKeys(itemsLayout,"是否有发票:", equipment_info, "equipment_invoice");
			addItemFromKeys(itemsLayout,"设备抵押状态:", equipment_info, "equipment_status");
		}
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
		// Reuses the tab1 layout, so it must provide the list and button ids used in
		// initViewsAndData.
		return inflater.inflate(R.layout.fragment_previews_tab1, container, false);
	}

	@Override
	protected void initViewsAndData()
	{
		// The views are bound before isPrepared is set, because lazyLoad fetches only after that
		// flag is true.
		itemsLayout = (LinearLayout) findView(R.id.previews_tab1_items_ll);
		findView(R.id.frag_previews_release_btn).setOnClickListener(this);
		loadingDialog = LoadingDialog.createWithMessage(getActivity(), "");
		isPrepared = true;

		// Loads right away if the tab is already visible. Otherwise a later lazyLoad call does it.
		lazyLoad();
	}

	@Override
	protected void lazyLoad()
	{
		Logger.d("HomeFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);
		// Skips the request until the views exist and the tab is visible, so hidden or unbound
		// tabs make no request.
		if(!isPrepared || !isVisible)
		{
			return;
		}

		// OTHER_TYPE selects the preview section for this tab.
		loadPreview(OTHER_TYPE, loadingDialog);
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
		// Reloads after any returning activity result, regardless of the request or result code.
		lazyLoad();
	}

	@Override
	public void onClick(View v)
	{
		// Only the release button is handled; it calls submitRequirement.
		switch(v.getId())
		{
			case R.id.frag_previews_release_btn:
				submitRequirement();
				break;
		}
	}
}
