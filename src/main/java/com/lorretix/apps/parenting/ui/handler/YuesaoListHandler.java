package com.lorretix.apps.parenting.ui.handler;

import android.app.Activity;
import android.widget.Toast;

import com.lorretix.apps.parenting.ctr.YuesaoController;
import com.lorretix.apps.parenting.model.Base;
import com.lorretix.apps.parenting.ui.page.AbstractDataLoaderHandler;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;

import java.util.HashMap;

/**
 * 月嫂列表的分页加载: 每页来自 YuesaoController.getNurses(pageNo, params).
 */
public class YuesaoListHandler extends AbstractDataLoaderHandler<Base> {
	private Activity mActivity;

	public YuesaoListHandler(Activity activity, HashMap<String, String> params) {
		super(params);
		mActivity = activity;
	}

	@Override
	protected DataResult loadData(int pageNo, HashMap<String, String> params) {
		DataResult ret = null;
		try {
			ret = YuesaoController.getNurses(pageNo, params);
		} catch (Exception e) {
			ret = new DataResult();
			ret.message = "系统错误";
			ret.status = -2;
			ret.error = ExceptionUtil.printException(e).toString();
		}
		return ret;
	}

	@Override
	protected void onLoadFailed(DataResult result) {
		Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
	}
}
