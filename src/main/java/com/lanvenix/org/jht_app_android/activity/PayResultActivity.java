/*
 * Shows a payment-result screen and, as soon as its views are bound, opens a dialog built by
 * BaseDialog.DialogPro from a custom layout, with two listeners that only show toasts. Tapping the
 * payResult layout closes the screen.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.service.BaseDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

//支付结果
@EActivity(R.layout.activity_pay_result)
public class PayResultActivity extends BaseActivity {
    @ViewById
    RelativeLayout payResult;

    @AfterViews
    void init() {
        // Inflated with a null parent, so it gets no layout parameters from a parent; BaseDialog
        // receives the view as it is.
        View viewOne = LayoutInflater.from(this).inflate(R.layout.activity_definition_payresult_dialog,null);
        BaseDialog baseDialog=new BaseDialog();
        baseDialog.DialogPro(this,null,null,viewOne,new shaohoupaiqian(),new xianzaipaiqian());
    }

    /**
     * Passed first to DialogPro; it only shows a toast.
     */
    public class shaohoupaiqian implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(),"稍后派遣",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passed second to DialogPro; it only shows a toast.
     */
    public class xianzaipaiqian implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(),"现在派遣",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only payResult is bound, so the switch has a single case that finishes the activity.
     */
    @Click(R.id.payResult)
    public void click(View v){
            switch (v.getId()){
                case R.id.payResult:
                    finish();
                    break;
            }
    }
}
