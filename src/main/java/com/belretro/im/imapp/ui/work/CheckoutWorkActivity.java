/*
 * Shows two toggle labels for static and dynamic check-out notices, coloured from the stored
 * "stcheck" and "dycheck" flags in AppContext. A tap records which label was pressed in clickitem,
 * builds the requested state by inverting that flag's stored value, and sends both flags for the
 * logged-in user to the server. Only when the reply's status is "success" does onSuccessSwitch
 * flip the matching in-memory flag, store it and repaint both labels, so the display changes only
 * after the server accepts.
 */
package com.belretro.im.imapp.ui.work;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutWorkActivity extends ECSuperActivity implements View.OnClickListener {

    private TextView static_check;
    private TextView dy_check;

    private boolean isStaticOn = false;
    private boolean isDyOn = false;

    /**
     * 0 before any tap, 1 for the static label, 2 for the dynamic one; it is read again when the
     * reply arrives, so the reply is applied to the most recent tap.
     */
    private int clickitem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTopBarView().setTopBarToStatus(1, R.drawable.header_btn_back,
                -1, R.string.title_checkout_notice, this);

        static_check = (TextView) findViewById(R.id.static_check);
        dy_check = (TextView) findViewById(R.id.dynamic_check);

        static_check.setOnClickListener(this);
        dy_check.setOnClickListener(this);

        TextTabChange();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_checkout_work;
    }


    /**
     * Reloads both flags from AppContext, painting each label blue on the checked background when
     * on and grey on the unchecked one otherwise; it also resyncs isStaticOn and isDyOn with the
     * stored values that onSuccessSwitch later inverts.
     */
    private void TextTabChange() {
        isDyOn = AppContext.get("dycheck", false);
        if (isDyOn) {
            dy_check.setTextColor(Color.parseColor("#36ADCF"));
            dy_check.setBackground(getResources().getDrawable(R.drawable.bg_checked));
        } else {
            dy_check.setTextColor(Color.parseColor("#AAAAAA"));
            dy_check.setBackground(getResources().getDrawable(R.drawable.bg_unchecked));
        }
        isStaticOn = AppContext.get("stcheck", false);
        if (isStaticOn) {
            static_check.setTextColor(Color.parseColor("#36ADCF"));
            static_check.setBackground(getResources().getDrawable(R.drawable.bg_checked));
        } else {
            static_check.setTextColor(Color.parseColor("#AAAAAA"));
            static_check.setBackground(getResources().getDrawable(R.drawable.bg_unchecked));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.static_check:
                clickitem = 1;
                CheckOutSet();
                break;
            case R.id.dynamic_check:
                clickitem = 2;
                CheckOutSet();
                break;
            // The top bar's back button reaches here because onCreate passes this activity as its
            // listener.
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private void CheckOutSet() {

        // Both start from the stored flags as 0 or 1 and only the tapped one is inverted, e.g.
        // stcheck true and a static tap give st=0 while dy keeps its stored value.
        int st = 0;
        int dy = 0;

        User user = AppContext.getInstance().getLoginUser();
        String userid = user.getUid();
        if (AppContext.get("stcheck", false)) {
            st = 1;
        }
        if (AppContext.get("dycheck", false)) {
            dy = 1;
        }

        if (clickitem == 1) {
            if (st == 0) {
                st = 1;
            } else {
                st = 0;
            }
        }
        if (clickitem == 2) {
            if (dy == 0) {
                dy = 1;
            } else {
                dy = 0;
            }
        }
        // Both values are always sent, so the untouched setting is resent unchanged.
        ACApi.checkoutSet(this, userid, st, dy, handler);
    }

    protected JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            LogUtil.e("response" + response);
            try {
                String status = response.getString("status");
                // Any other status, or a missing "status" key caught below, leaves the stored
                // flags and labels as they were.
                if (status.equals("success")) {
                    onSuccessSwitch();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String
                responseString, Throwable throwable) {
            // A failed request is only logged; nothing is stored or repainted.
            LogUtil.e("mCurrentPage" + responseString);
        }
    };

    private void onSuccessSwitch() {
        if (clickitem == 1) {
            isStaticOn = !isStaticOn;
            AppContext.set("stcheck", isStaticOn);
        }
        if (clickitem == 2) {
            // Same inversion as the static branch, written as a conditional.
            isDyOn = !isDyOn ? true : false;
            AppContext.set("dycheck", isDyOn);
        }

        TextTabChange();
    }



}
