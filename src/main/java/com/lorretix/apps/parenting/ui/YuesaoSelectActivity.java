/*
 * A filter screen for the carer list, where the user picks experience, salary and an afree option,
 * each from a dialog list. The current values and array indexes arrive as extras, and the indexes
 * restore the visible labels. Each dialog choice updates three things from parallel arrays: the
 * value from *_values, the label from *_items, and the stored index. Confirming returns all six as
 * extras with RESULT_OK. Going back finishes without a result, so the caller keeps its old
 * filters.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.umeng.analytics.MobclickAgent;

public class YuesaoSelectActivity extends Activity implements View.OnClickListener {

	private Button btnLeft;
	private Button btnRight;
	
	private LinearLayout layoutExperience;
	private LinearLayout layoutSalarye;
	private LinearLayout layoutAfree;
	
	private TextView txtExperience;
	private TextView txtSalarye;
	private TextView txtAfree;

	/**
	 * -1 means no filter chosen, the same meaning the list screen uses.
	 */
	private int mExp = -1;
	private int mSalary = -1;
	private int mAfree = -1;
	
	/**
	 * Indexes into the *_items arrays; 0 is the entry shown when nothing has been chosen yet.
	 */
	private int expIndex = 0;
	private int salaryIndex = 0;
	private int afreeIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuesao_select_activity);
		
		btnLeft = (Button)findViewById(R.id.btn_left);
		btnRight = (Button)findViewById(R.id.btn_right);
		
		layoutExperience = (LinearLayout)findViewById(R.id.layout_experience);
		layoutSalarye = (LinearLayout)findViewById(R.id.layout_salary);
		layoutAfree = (LinearLayout)findViewById(R.id.layout_afree);
		
		txtExperience = (TextView)findViewById(R.id.txt_experience);
		txtSalarye = (TextView)findViewById(R.id.txt_salary);
		txtAfree = (TextView)findViewById(R.id.txt_afree);
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		layoutExperience.setOnClickListener(this);
		layoutSalarye.setOnClickListener(this);
		layoutAfree.setOnClickListener(this);
		
		mExp = getIntent().getIntExtra("exp", -1);
		mSalary = getIntent().getIntExtra("salary", -1);
		mAfree = getIntent().getIntExtra("afree", -1);
		
		expIndex = getIntent().getIntExtra("exp_index", 0);
		salaryIndex = getIntent().getIntExtra("salary_index", 0);
		afreeIndex = getIntent().getIntExtra("afree_index", 0);
		
		// Labels are restored from the passed indexes, so each index must lie within its array.
		txtExperience.setText(getResources().getStringArray(R.array.exp_items)[expIndex]);
		txtSalarye.setText(getResources().getStringArray(R.array.salary_items)[salaryIndex]);
		txtAfree.setText(getResources().getStringArray(R.array.afree_items)[afreeIndex]);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// This intent only carries extras back through setResult; no activity is started with
			// it.
			Intent intent = new Intent(this,YuesaoListActivity.class);
			intent.putExtra("exp", mExp);
			intent.putExtra("salary", mSalary);
			intent.putExtra("afree", mAfree);
			intent.putExtra("exp_index", expIndex);
			intent.putExtra("salary_index", salaryIndex);
			intent.putExtra("afree_index", afreeIndex);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.layout_experience:
			selectExperience();
			break;
		case R.id.layout_salary:
			selectSalary();
			break;
		case R.id.layout_afree:
			selectAfree();
			break;
		default:
			break;
		}
	}

	private void selectExperience(){
		// Picking row which=2 sets mExp to exp_values[2] parsed as an int, the label to
		// exp_items[2], and expIndex to 2. Both arrays must therefore be parallel, and every value
		// must be an integer string or parseInt throws. Nothing reaches the list until confirm.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle("请选择")
        .setItems(R.array.exp_items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            String[] values = getResources().getStringArray(R.array.exp_values);
            String[] items = getResources().getStringArray(R.array.exp_items);
            
            mExp = Integer.parseInt(values[which]);
            txtExperience.setText(items[which]);
            expIndex = which;
        }
    }).create();
		
		alertDialog.show();
	}
	
	private void selectSalary(){
		// Works like selectExperience, using the salary arrays and updating mSalary, the salary
		// label and salaryIndex together.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle("请选择")
        .setItems(R.array.salary_items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            String[] values = getResources().getStringArray(R.array.salary_values);
            String[] items = getResources().getStringArray(R.array.salary_items);
            
            mSalary = Integer.parseInt(values[which]);
            txtSalarye.setText(items[which]);
            
            salaryIndex = which;
        }
    }).create();
		
		alertDialog.show();
	}
	
	private void selectAfree(){
		// Works like selectExperience, using the afree arrays and updating mAfree, the afree label
		// and afreeIndex together.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle("请选择")
        .setItems(R.array.afree_items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            String[] values = getResources().getStringArray(R.array.afree_values);
            String[] items = getResources().getStringArray(R.array.afree_items);
            
            mAfree = Integer.parseInt(values[which]);
            txtAfree.setText(items[which]);
            
            afreeIndex = which;
        }
    }).create();
		
		alertDialog.show();
	}
	
}
