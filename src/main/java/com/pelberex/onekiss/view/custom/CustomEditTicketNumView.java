/*
 * Displays a minus button, a number field and a plus button for choosing a ticket count between 0
 * and maxTicketCount. It reports the count, count × price and count × discount_price to
 * ETicketPriceCallBack along with the row's tag. All three entry paths meet at the text field.
 * Typed text is checked in the TextWatcher, and the buttons change the number and write it back,
 * which runs the watcher again. The watcher also turns the minus button on or off after each
 * change.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.math.BigInteger;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.util.ToastUtils;

public class CustomEditTicketNumView extends LinearLayout {

    private Button btnSubtract;
    private Button btnAdd;
    private EditText etTicketNumber;
    private Context context;
    private int price;
    private int discount_price;
    private int tag;
    private ETicketPriceCallBack eticTicketPriceCallBack;
    /**
     * Upper limit for the count. A constructor argument of -1 means no limit and is stored as
     * Integer.MAX_VALUE.
     */
    private int maxTicketCount;

    public CustomEditTicketNumView(Context context, int price, int discount_price, int tag, int maxTicketCount) {
        super(context);
        this.context = context;
        this.price = price;
        this.discount_price = discount_price;
        this.tag = tag;
        this.maxTicketCount = maxTicketCount;
        if (this.maxTicketCount == -1) {
            this.maxTicketCount = Integer.MAX_VALUE;
        }
        initView();
    }

    public CustomEditTicketNumView(Context context, int price, int discount_price, int tag,
                                   int maxTicketCount, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.price = price;
        this.discount_price = discount_price;
        this.tag = tag;
        this.maxTicketCount = maxTicketCount;
        if (this.maxTicketCount == -1) {
            this.maxTicketCount = Integer.MAX_VALUE;
        }
        initView();

    }

    /**
     * Each child view gets the same tag, so the button listeners can read the row index from the
     * clicked view. Minus starts disabled until the count rises above zero.
     */
    private void initView() {

        View view = View.inflate(context, R.layout.view_edit_eticket, null);
        btnSubtract = (Button) view.findViewById(R.id.btnSubtract);
        btnSubtract.setOnClickListener(subtractOnClickListener);
        btnSubtract.setTag(tag);

        btnSubtract.setEnabled(false);
        btnSubtract.setBackgroundResource(R.drawable.subtract_enabled);

        btnAdd = (Button) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(addOnClickListener);
        btnAdd.setTag(tag);

        etTicketNumber = (EditText) view.findViewById(R.id.etBuyTickeyNumeber);
        etTicketNumber.addTextChangedListener(textWatcher);
        etTicketNumber.setTag(tag);

        view.setTag(tag);
        addView(view);

    }

    public void setETicketPriceCallBack(ETicketPriceCallBack eticTicketPriceCallBack) {
        this.eticTicketPriceCallBack = eticTicketPriceCallBack;
    }

    public interface ETicketPriceCallBack {
        /**
         * @param tag      调用的条目索引
         * @param num      选购的车票张数
         * @param price    选购车票的总价格
         * @param discount 选购车票的总优惠价格
         */
        public void resultData(int tag, int num, int price, int discount);

    }

    /**
     * 数量改变时判断输入有效性。
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // Runs on every edit, including the setText calls made here and by the buttons, so the
        // callback can fire more than once for one change.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // Drops one leading zero, e.g. "07" becomes "7". The setText call re-enters this
                // watcher with the shorter text.
                if (s.length() > 1 && s.charAt(0) == '0') {
                    s = s.toString().substring(1);
                    etTicketNumber.setText(s);
                }
                // BigInteger keeps long input from overflowing int before it is capped. BigInteger
                // accepts only an optional sign and digits; other text throws
                // NumberFormatException. Example: "123456789012" with a limit of 4 gives num 4 and
                // resets the field to "4".
                BigInteger typed = new BigInteger(s.toString());
                int num = typed.min(BigInteger.valueOf(maxTicketCount)).intValue();
                if (typed.compareTo(BigInteger.valueOf(maxTicketCount)) > 0) {
                    etTicketNumber.setText(maxTicketCount + "");
                    ToastUtils.showToast(getContext(), "选择张数不能大于最大可退张数", Toast.LENGTH_LONG);
                }

                etTicketNumber.setSelection(etTicketNumber.getText().length());

                // Totals are per-ticket values times the count, e.g. price 150 and num 3 give 450.
                int allPrice = price * num;
                int allDiscount_Price = discount_price * num;
                if (eticTicketPriceCallBack != null) {
                    eticTicketPriceCallBack.resultData(tag, num, allPrice, allDiscount_Price);
                }
            } else {
                // Empty text becomes "0", which runs the watcher again with "0", and the zero
                // totals are reported.
                etTicketNumber.setText("0");
                etTicketNumber.setSelection(etTicketNumber.getText().length());
                if (eticTicketPriceCallBack != null) {
                    eticTicketPriceCallBack.resultData(tag, 0, 0, 0);
                }
            }

            // The number is read again from the field because the branches above may have
            // rewritten it.
            int num = Integer.parseInt(etTicketNumber.getText().toString());

            if (num <= 0) {
                btnSubtract.setEnabled(false);
                btnSubtract.setBackgroundResource(R.drawable.subtract_enabled);
            } else {
                btnSubtract.setEnabled(true);
                btnSubtract.setBackgroundResource(R.drawable.substract_selector);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };
    /**
     * 添加张数按钮监听
     */
    private View.OnClickListener addOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in initView is read back as text and parsed, so it must be an int.
            int tag = Integer.parseInt(String.valueOf(v.getTag()));

            int num = Integer.parseInt(etTicketNumber.getText().toString());
            num++;
            // A count of max + 1 is pulled back to max, and the user is warned.
            if (num > maxTicketCount) {
                num = maxTicketCount;
                etTicketNumber.setText(maxTicketCount + "");
                ToastUtils.showToast(getContext(), "选择张数不能大于最大可退张数", Toast.LENGTH_LONG);
            }

            if (num > 0) {
                btnSubtract.setEnabled(true);
                btnSubtract.setBackgroundResource(R.drawable.substract_selector);
            }

            // setText runs the text watcher, which reports the same totals before this listener
            // does.
            etTicketNumber.setText(String.valueOf(num));
            etTicketNumber.setSelection(etTicketNumber.getText().length());

            int allPrice = price * num;
            int allDiscount_Price = discount_price * num;
            if (eticTicketPriceCallBack != null) {
                eticTicketPriceCallBack.resultData(tag, num, allPrice, allDiscount_Price);
            }

        }
    };
    /**
     * 减少张数按钮监听
     */
    private View.OnClickListener subtractOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(String.valueOf(v.getTag()));

            int num = Integer.parseInt(etTicketNumber.getText().toString());
            num--;
            // Handles field text already above the limit. After one decrement it is pulled back to
            // max.
            if (num > maxTicketCount) {
                num = maxTicketCount;
                etTicketNumber.setText(maxTicketCount + "");
                ToastUtils.showToast(getContext(), "选择张数不能大于最大可退张数", Toast.LENGTH_LONG);
            }
            // Going below zero (0 becomes -1) leaves the field as it is and only disables the
            // minus button.
            if (num < 0) {
                btnSubtract.setEnabled(false);
                btnSubtract.setBackgroundResource(R.drawable.subtract_enabled);
            } else {
                etTicketNumber.setText(String.valueOf(num));
                etTicketNumber.setSelection(etTicketNumber.getText().length());
                int allPrice = price * num;
                int allDiscount_Price = discount_price * num;
                if (eticTicketPriceCallBack != null) {
                    eticTicketPriceCallBack.resultData(tag, num, allPrice, allDiscount_Price);
                }
            }

        }
    };

}
