/*
 * Shows the assets part of a requirement preview: house, car and other assets. Its lifecycle
 * matches the other preview tabs: the arguments carry the requirement id, and initViewsAndData
 * binds the list and button, sets isPrepared and calls lazyLoad. lazyLoad requests ASSETS_TYPE
 * only when the tab is both prepared and visible. showData reads the have_house, have_car and
 * other_info flags and, for each, writes either a single "none" row or a header followed by the
 * detail fields.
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

public class PrewsTab4Fragment extends BasePreviewsFragment implements View.OnClickListener
{
	/**
	 * True only after initViewsAndData has bound the views. lazyLoad refuses to fetch until then.
	 */
	private boolean              isPrepared = false;
	private LinearLayout itemsLayout;

	/**
	 * Only the requirement id is placed in the arguments. The activity is set directly on the
	 * instance field.
	 */
	public static BaseFragment newInstance(String requirementId, Activity activity)
	{
		PrewsTab4Fragment fragment = new PrewsTab4Fragment();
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
		// Read before super.onCreateView so requirementId is in place for the base setup. If the
		// key is absent, the value is an empty string.
		if(getArguments() != null) {
			requirementId = getArguments().getString(RequirementBookFragment.COMMON_ID_KEY, "");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void showData(JSONObject data)
	{
		// Clearing the list keeps repeated loads from stacking duplicate rows.
		itemsLayout.removeAllViews();
		// A have_house value of 0, or no value at all, gives one "no property" row. Any other
		// number gives an empty-valued header row followed by the house_info fields.
		if(data.optInt("have_house", 0) == 0)
			addItem(itemsLayout, "名下房产情况:", "无房产", true);
		else
		{
			addItem(itemsLayout, "名下房产情况:", "", true);
			// A missing house_info is replaced with an empty object, so the lookups below still
			// run.
			JSONObject house_info = data.optJSONObject("house_info");
			if(house_info == null)
				house_info = new JSONObject();
			addItemFromKeys(itemsLayout, "房产位置:", house_info, "house_location");
			addItemFromKeys(itemsLayout, "房产地址:", house_info, "house_address");
			addItemFromKeys(itemsLayout, "房产类别:", house_info, "house_class");
			addItemFromKeys(itemsLayout, "房产性质:", house_info, "house_nature");
			addItemFromKeys(itemsLayout, "能否提供房产证:", house_info, "house_certificates");
			addItemFromKeys(itemsLayout, "房产面积:", house_info, "house_acreage");
			addItemFromKeys(itemsLayout, "房龄(月):", house_info, "house_age");
			addItemFromKeys(itemsLayout, "房产估值:", house_info, "house_valuation");
			addItemFromKeys(itemsLayout, "购买总价(万元):", house_info, "house_price");
			addItemFromKeys(itemsLayout, "房产抵押/按揭状态:", house_info, "house_status");
			addItemFromKeys(itemsLayout, "房产抵押/按揭状态月还款额:", house_info, "house_monthly_repayment");
			addItemFromKeys(itemsLayout, "房产抵押/按揭状态已还月数:", house_info, "house_mortgage_month_has");
			addItemFromKeys(itemsLayout, "贷款余额(万元):", house_info, "house_loan_balance");
			addItemFromKeys(itemsLayout, "是否有公有权人:", house_info, "house_have_public_owner");
			addItemFromKeys(itemsLayout, "公有权人是否包含未成年人、老人:", house_info, "house_public_owner_contain");
			addItemFromKeys(itemsLayout, "所有权人能否签字:", house_info, "house_all_owner_sign");
			addItemFromKeys(itemsLayout, "备用房:", house_info, "house_have_spare_room");
		}
		// Same pattern for cars: a missing or zero have_car gives a single "no vehicle" row,
		// otherwise a header plus the car_info fields.
		if(data.optInt("have_car", 0) == 0)
			addItem(itemsLayout, "名下车产情况:", "无车产", true);
		else
		{
			addItem(itemsLayout, "名下车产情况:", "", true);
			JSONObject car_info = data.optJSONObject("car_info");
			if(car_info == null)
				car_info = new JSONObject();
			addItemFromKeys(itemsLayout, "是否二手车:", car_info, "car_second_hand");
			// The plate location row combines two keys, province then city.
			addItemFromKeys(itemsLayout, "牌照归属地:", car_info, "car_province", "car_city");
			addItemFromKeys(itemsLayout, "行驶里程:", car_info, "car_mileage");
			addItemFromKeys(itemsLayout, "车龄:", car_info, "car_age");
			addItemFromKeys(itemsLayout, "车辆购车价格(万元):", car_info, "car_price");
			addItemFromKeys(itemsLayout, "车辆抵押/按揭状态:", car_info, "car_status");
		}
		// The flag is other_info, but the values come from the other_assets object. This branch
		// adds no separate header and passes the label with true directly to addItemFromKeys.
		if(data.optInt("other_info", 0) == 0)
			addItem(itemsLayout, "其他资产:", "无其他资产", true);
		else
		{
			JSONObject other_assets = data.optJSONObject("other_assets");
			if(other_assets == null)
				other_assets = new JSONObject();
			addItemFromKeys(itemsLayout, "其他资产:", other_assets, true, "other_assets");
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
		// Shares the tab1 layout, so the view ids bound in initViewsAndData come from that file.
		return inflater.inflate(R.layout.fragment_previews_tab1, container, false);
	}

	@Override
	protected void initViewsAndData()
	{
		// The views are bound before isPrepared is set, because lazyLoad gates fetching on that
		// flag.
		itemsLayout = (LinearLayout) findView(R.id.previews_tab1_items_ll);
		findView(R.id.frag_previews_release_btn).setOnClickListener(this);
		loadingDialog = LoadingDialog.createWithMessage(getActivity(), "");
		isPrepared = true;

		// Fetches immediately if the tab is already visible when it is bound.
		lazyLoad();
	}

	@Override
	protected void lazyLoad()
	{
		Logger.d("HomeFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);
		// The call returns early until the views are bound and the tab is visible, so calls from
		// onActivityResult or from before binding have no effect.
		if(!isPrepared || !isVisible)
		{
			return;
		}

		loadPreview(ASSETS_TYPE, loadingDialog);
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
		// Any activity result triggers a reload through the same prepared and visible checks.
		lazyLoad();
	}

	@Override
	public void onClick(View v)
	{
		// Only the release button leads to submitRequirement.
		switch(v.getId())
		{
			case R.id.frag_previews_release_btn:
				submitRequirement();
				break;
		}
	}
}
