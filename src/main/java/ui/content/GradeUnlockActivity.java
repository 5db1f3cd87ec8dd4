/*
 * Lets the user type a bike number on an on-screen keypad, with a button that toggles the camera
 * torch. The input container's child text views form a row of boxes: the first seven are fixed at
 * "*" and the rest take digits in order, filled by setText and cleared from the end by deleteText.
 * Confirming needs exactly six typed digits, which are stored with a fixed prefix in
 * GApplication.INPUT_BIKENUMBER before the scan screen and this one are closed. The return button,
 * the Back key and a successful unlock all go through exit(), which turns off a lit torch and
 * releases the camera.
 */
package ui.content;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.component.GApplication;

import baseframe.core.BaseActivity;
import baseframe.core.GLinearLayout;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

public class GradeUnlockActivity extends BaseActivity {
    // 返回上个界面
    private ImageView gradeunlock_return_btn;
    // 开灯
    private ImageView gradeunlock_open_light;
    // 键盘的12个按键
    private TextView gradeunlock_one;
    private TextView gradeunlock_two;
    private TextView gradeunlock_three;
    private TextView gradeunlock_four;
    private TextView gradeunlock_five;
    private TextView gradeunlock_six;
    private TextView gradeunlock_seven;
    private TextView gradeunlock_eight;
    private TextView gradeunlock_nine;
    private TextView gradeunlock_zero;
    private TextView gradeunlock_determine;
    private LinearLayout gradeunlock_delete;
    // 输入框内容列表
    private ArrayList<TextView> InputText;
    // 输入框容器，前7个显示*
    private GLinearLayout gradeunlock_input_plate_number;
    // 是否开启闪光灯
    private boolean isOpen;
    //获取相机对象
    private Camera camera;
    /**
     * Loaded from the camera when the torch is switched off, here or in exit().
     */
    private Camera.Parameters parameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradeunlock_layout);
        initView();
        initClick();
        initInputText();
    }


    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initView() {
        gradeunlock_return_btn = (ImageView) findViewById(R.id.gradeunlock_return_btn);
        gradeunlock_open_light = (ImageView) findViewById(R.id.gradeunlock_open_light);
        gradeunlock_one = (TextView) findViewById(R.id.gradeunlock_one);
        gradeunlock_two = (TextView) findViewById(R.id.gradeunlock_two);
        gradeunlock_three = (TextView) findViewById(R.id.gradeunlock_three);
        gradeunlock_four = (TextView) findViewById(R.id.gradeunlock_four);
        gradeunlock_five = (TextView) findViewById(R.id.gradeunlock_five);
        gradeunlock_six = (TextView) findViewById(R.id.gradeunlock_six);
        gradeunlock_seven = (TextView) findViewById(R.id.gradeunlock_seven);
        gradeunlock_eight = (TextView) findViewById(R.id.gradeunlock_eight);
        gradeunlock_nine = (TextView) findViewById(R.id.gradeunlock_nine);
        gradeunlock_zero = (TextView) findViewById(R.id.gradeunlock_zero);
        gradeunlock_determine = (TextView) findViewById(R.id.gradeunlock_determine);
        gradeunlock_delete = (LinearLayout) findViewById(R.id.gradeunlock_delete);
        gradeunlock_input_plate_number = (GLinearLayout) findViewById(R.id.gradeunlock_input_plate_number);
        gradeunlock_one.setOnClickListener(new MyKeyBoardClickListener("1"));
        gradeunlock_two.setOnClickListener(new MyKeyBoardClickListener("2"));
        gradeunlock_three.setOnClickListener(new MyKeyBoardClickListener("3"));
        gradeunlock_four.setOnClickListener(new MyKeyBoardClickListener("4"));
        gradeunlock_five.setOnClickListener(new MyKeyBoardClickListener("5"));
        gradeunlock_six.setOnClickListener(new MyKeyBoardClickListener("6"));
        gradeunlock_seven.setOnClickListener(new MyKeyBoardClickListener("7"));
        gradeunlock_eight.setOnClickListener(new MyKeyBoardClickListener("8"));
        gradeunlock_nine.setOnClickListener(new MyKeyBoardClickListener("9"));
        gradeunlock_zero.setOnClickListener(new MyKeyBoardClickListener("0"));
        gradeunlock_determine.setOnClickListener(new MyKeyBoardClickListener());
        gradeunlock_delete.setOnClickListener(new MyKeyBoardClickListener());
    }

    /**
     * 键盘按键（数字/确定/删除）监听器
     */
    class MyKeyBoardClickListener implements View.OnClickListener {
        /**
         * The digit this key adds; it stays null for the confirm and delete keys, which use the
         * no-argument constructor.
         */
        private String num;

        public MyKeyBoardClickListener(String num) {
            this.num = num;
        }

        public MyKeyBoardClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Confirm and delete are told apart by view id, so num is read only for the digit
            // keys.
            if (view.getId() == R.id.gradeunlock_determine || view.getId() == R.id.gradeunlock_delete) {
                if (view.getId() == R.id.gradeunlock_determine) {
                    Unlock();
                } else {
                    deleteText();
                }
            } else {
                setText(num);
            }

        }
    }

    private void initClick() {
        gradeunlock_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        gradeunlock_open_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning off sets the flash mode to off and releases the camera, so the next
                // switch-on opens it again.
                if (isOpen) {
                    parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.release();
                } else {
                    // Turning on opens the default camera and sets torch mode, and holds the
                    // camera until it is switched off or exit() runs.
                    camera = Camera.open();
                    Camera.Parameters mParameters;
                    mParameters = camera.getParameters();
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(mParameters);
                }
                // The flag and the icon flip only after the camera calls return, so both match the
                // torch state.
                isOpen = !isOpen;
                gradeunlock_open_light.setImageResource(isOpen ? R.mipmap.xiaoshoudian_highlight : R.mipmap.xiaoshoudian);
            }
        });
    }

    /**
     * 退出
     */
    private void exit() {
        // 退出前确定闪光灯是否被关闭，没有的话强制关闭
        if (isOpen) {
            isOpen = !isOpen;
            // Performs the same shutdown as the torch button, so finishing does not leave the
            // camera held with the torch lit.
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.release();
            gradeunlock_open_light.setImageResource(R.mipmap.xiaoshoudian);
        }
        finish();
    }

    /**
     * 初始化输入框列表，前7个显示*
     */
    private void initInputText() {
        // Relies on the container having at least seven children, all TextViews, because of the
        // cast here and the "*" loop below.
        int count = gradeunlock_input_plate_number.getChildCount();
        InputText = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            InputText.add((TextView) gradeunlock_input_plate_number.getChildAt(i));
        }
        for (int i = 0; i < 7; i++) {
            InputText.get(i).setText("*");
        }
    }

    /**
     * 输入车牌号码
     */
    private void setText(String n) {
        // Fills the first empty editable box from index 7 onward; once every box is full, the
        // digit is dropped.
        for (int i = 7; i < InputText.size(); i++) {
            if (InputText.get(i).getText() == "") {
                InputText.get(i).setText(n);
                break;
            }
        }
    }

    /**
     * 开锁逻辑
     */
    private void Unlock() {
        StringBuffer number = new StringBuffer();
        String bikeNumber = "";
        // Joins the editable boxes in order; empty boxes add nothing, so the length equals the
        // number of typed digits.
        for (int i = 7; i < InputText.size(); i++) {
            bikeNumber = bikeNumber + InputText.get(i).getText().toString();
        }
        // For example, boxes holding 1 to 6 give "123456", which passes and is stored after the
        // seven-digit prefix; five digits show the mismatch toast instead.
        if (bikeNumber.length() == 6) {
            GApplication.INPUT_BIKENUMBER = "8716117" + bikeNumber;
            // Closes the scan screen through its static instance before exit() closes this one.
            SweepLockActivity._instance.finish();//关闭扫码界面
            exit();//关闭输入界面，并关掉闪光灯
        } else {
            Util.toToastAnimation(this, getResources().getString(R.string.bikenumber_not_conformity_txt));
        }
    }

    /**
     * 删除车牌号码
     */
    private void deleteText() {
        // Walks from the last box down to index 7 and clears the first filled one, so digits are
        // removed last-in first-out; when nothing is typed, nothing changes.
        for (int i = InputText.size(); i > 7; i--) {
            if (InputText.get(i - 1).getText() != "") {
                InputText.get(i - 1).setText("");
                break;
            }
        }
    }

    /**
     * 点击键盘回退取消
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit() so the camera is released; other keys (volume) go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // Returning true for Back consumes the key so the default Back handling is not run as
        // well; other keys return the superclass result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
