/*
 * Base activity for the app's screens. onCreate gets a new NoHttpUtil, locks portrait orientation,
 * registers the activity with AppManager, and on KitKat and later makes the status bar translucent
 * and tints it with the subject colour. Subclasses read launch extras through getters that return
 * null, false or zero when the intent has no extras. They call initCommonHead after setContentView
 * so the nested CommonHead can find the shared title-bar views. Pending requests are cancelled in
 * onStop or onDestroy only when the activity is finishing.
 */
package com.zenvorio.dudu.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvorio.dudu.LocationApplication;
import com.zenvorio.dudu.R;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.system.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * Assigned in onCreate, so it is null before then; the null checks in onStop and onDestroy
     * guard against that.
     */
    public NoHttpUtil	mNoHttpUtil;
    /**
     * Stays null until initCommonHead runs, so getCommonHead returns null before then and every
     * helper that calls through it would fail.
     */
    private CommonHead	commonHead;

    public CommonHead getCommonHead() {
        return commonHead;
    }

    /**
     * Call this only after setContentView, because the CommonHead constructor looks up views in
     * the current layout. Later calls keep the first instance and do not rebind views after a
     * layout change.
     */
    public void initCommonHead() {
        if (commonHead == null) {
            commonHead = new CommonHead();
        }
    }

    protected LocationApplication getLocationApplication()
    {
        // Throws ClassCastException if the application object is not a LocationApplication.
        return (LocationApplication)getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation of the activity gets its own instance, which is the one cancelled when
        // this screen finishes.
        mNoHttpUtil = NoHttpUtil.getNewInstance();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);

        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KitKat), so setTranslucentStatus
        // (marked @TargetApi(KITKAT)) must stay behind this check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            // The tint manager is created only after the translucent flag is set, within the same
            // version check.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.subject_color);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Only the translucent-status bit is set or cleared, so other window flags are kept.
        // setAttributes is needed because changing the returned LayoutParams does not apply them
        // to the window by itself.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    public void toast(String msg) {
        // Uses the application context, so the toast does not keep a reference to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    public void goToNext(Class<? extends Activity> c) {
        // Compares simple class names only, so asking for a class with the same simple name as the
        // current one does nothing. For example, calling goToNext(MainActivity.class) from
        // MainActivity starts nothing, even if the two classes are in different packages.
        if (!this.getClass().getSimpleName().equals(c.getSimpleName())) {
            Intent intent = new Intent(getApplicationContext(), c);
            startActivity(intent);
        }
    }

    public Bundle getBundle() {
        // Null when the activity was started without extras; every getter below checks for that
        // before reading.
        return getIntent().getExtras();
    }

    public String getBundleExtrasString(String key) {
        Bundle _bundle = this.getBundle();
        // Returns null when there is no bundle or no such key.
        return _bundle == null ? null : getBundle().getString(key);
    }

    public CharSequence getBundleExtrasCharSequence(String key) {
        Bundle _bundle = this.getBundle();
        return _bundle == null ? null : getBundle().getCharSequence(key);
    }

    public int getBundleExtrasInteger(String key) {
        Bundle _bundle = this.getBundle();
        // Returns 0 both when there is no bundle and when the key is missing, so a stored 0 cannot
        // be told apart from an absent value.
        return _bundle != null ? getBundle().getInt(key, 0) : 0;
    }

    public int getBundleExtrasInteger(String key, int num) {
        Bundle _bundle = this.getBundle();
        // num is the fallback both when there is no bundle and when the key is missing.
        return _bundle != null ? getBundle().getInt(key, num) : num;
    }

    public Boolean getBundleExtrasBoolean(String key) {
        Bundle _bundle = this.getBundle();
        // The result is boxed but never null: a missing bundle or key gives false.
        return _bundle == null ? false : getBundle().getBoolean(key, false);
    }

    public byte[] getBundleExtrasBytes(String key) {
        Bundle _bundle = this.getBundle();
        return _bundle == null ? null : getBundle().getByteArray(key);
    }

    public Double getBundleExtrasDouble(String key) {
        Bundle _bundle = this.getBundle();
        // The int 0 is widened to double and boxed, so the result is 0.0 and never null when there
        // is no bundle.
        return _bundle == null ? 0 : getBundle().getDouble(key, 0);
    }

    public float getBundleExtrasFloat(String key) {
        Bundle _bundle = this.getBundle();
        return _bundle != null ? getBundle().getFloat(key, 0) : 0;
    }

    /**
     * 获取RAW字符串
     */
    public String getRawResourceContentString(int resource){
        // Stays empty if opening or reading the resource throws, so callers get "" rather than
        // null on failure.
        String string="";
        // 以二进制流读取raw资源
        try (InputStream is=getResources().openRawResource(resource)) {
            // ByteArrayOutputStream 动态数组流
            ByteArrayOutputStream os=new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at the end of the stream. Decoding
            // the whole buffer once afterwards keeps multi-byte UTF-8 characters intact.
            int index=-1;
            while((index=is.read())!=-1){
                os.write(index);
            }
            string=os.toString("UTF-8");
        } catch (IOException e) {
                // A failure partway through discards the bytes read so far, because string is
                // assigned only after the loop completes.
                Log.e("rawRead", e.getMessage(), e);
        }
        return string;
    }

    /**
     * 析构图片资源
     *
     * @param _lsImageView
     */
    public void disposableResource(List<ImageView> _lsImageView) {
        // A null or empty list is a no-op.
        if(_lsImageView == null || _lsImageView.isEmpty()) return;

        for (ImageView imageView : _lsImageView) {
            this.releaseImageView(imageView);
        }
        // Clears the caller's list after release, so the list must be mutable; an unmodifiable
        // list makes clear throw UnsupportedOperationException.
        _lsImageView.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests keep running while the activity is only stopped in the background. When it is
        // finishing, cancelAll may run in both onStop and onDestroy.
        if (mNoHttpUtil != null && isFinishing()) {
            mNoHttpUtil.cancelAll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNoHttpUtil != null && isFinishing()) {
            mNoHttpUtil.cancelAll();
        }
    }


    /**
     * 释放显示的图片的资源
     * @param imageView
     */
    public void releaseImageView(ImageView imageView) {

        // Clearing the callback first detaches the drawable from the view, then both the image and
        // the background are dropped. imageView must not be null.
        Drawable d = imageView.getDrawable();
        if (d != null)
            d.setCallback(null);
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    /**
     * Inner class so it can use the activity's findViewById and system services. A view id missing
     * from the layout leaves its field null. barBack, barTitle and barEditText are used without
     * null checks, so layouts that call the related methods must contain those ids.
     */
    public class CommonHead {
        private RelativeLayout	mRelativeLayout;
        private Button			barBack;
        private TextView		barTitle,barRightTxtView;
        private boolean			isGoBackHome	= false;
        private ImageButton		imgBarBtnRight;
        private EditText barEditText;

        public CommonHead() {
            mRelativeLayout = (RelativeLayout) findViewById(R.id.common_bar);
            barBack = (Button) findViewById(R.id.common_bar_back);
            barTitle = (TextView) findViewById(R.id.common_bar_title);
            barEditText = (EditText) findViewById(R.id.input_so);
            imgBarBtnRight = (ImageButton) findViewById(R.id.common_bar_more);
            barRightTxtView = (TextView) findViewById(R.id.common_bar_right_txt);

            barBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard before the screen closes so it does not stay on
                    // screen. Closing is then left to AppManager rather than a direct finish().
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isActive()){
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    AppManager.getAppManager().finishActivity();
                }
            });
        }

        public void hideHeader() {
            if (mRelativeLayout != null)
                mRelativeLayout.setVisibility(View.GONE);
        }

        public Button getBarBack() {
            return barBack;
        }

        public boolean isGoBackHome() {
            return isGoBackHome;
        }

        public void setTitle(String title) {
            barTitle.setText(title);
        }

        public void SetTitleEditText(){
            // Replaces the title text with the search input in the same bar.
            barTitle.setVisibility(View.GONE);
            barEditText.setVisibility(View.VISIBLE);
        }

        public void setTitle(int titleId) {
            barTitle.setText(titleId);
        }

        public void hideBarRight() {
            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.GONE);
            }
            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the icon button and hides the text. Returns the icon view, which is null if the
         * layout lacks it.
         */
        public View showBarRightImg() {

            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.VISIBLE);
            }
            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.GONE);
            }

            return imgBarBtnRight;
        }

        /**
         * Opposite of showBarRightImg: shows the text, hides the icon, and returns the text view,
         * which may be null.
         */
        public View showBarRightTxt() {
            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.GONE);
            }
            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.VISIBLE);
            }

            return barRightTxtView;
        }

        /**
         * A null listener leaves any listener set earlier in place.
         */
        public void setBarRightView(View.OnClickListener clickListener){
            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.GONE);
            }

            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.VISIBLE);
                if (clickListener != null) {
                    imgBarBtnRight.setOnClickListener(clickListener);
                }
            }
        }

        public View getBarRightView(){
            // The text view wins when both are showing; INVISIBLE counts as showing because only
            // GONE is excluded. Returns null when both are GONE or absent.
            if( barRightTxtView != null && barRightTxtView.getVisibility() != View.GONE){
                return barRightTxtView;
            }

            if( imgBarBtnRight != null && imgBarBtnRight.getVisibility() != View.GONE){
                return imgBarBtnRight;
            }
            return null;
        }

        /**
         * Shows the text and hides the icon. A null listener keeps the existing one, which is how
         * setOnRightTxt sets text alone.
         */
        public void setBarRightTxtView(int strResId,View.OnClickListener clickListener){

            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.GONE);
            }

            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.VISIBLE);
                barRightTxtView.setText(strResId);
                if (clickListener != null) {
                    barRightTxtView.setOnClickListener(clickListener);
                }
            }
        }

        /**
         * Same as the resource-id overload, but with literal text.
         */
        public void setBarRightTxtView(String strResId,View.OnClickListener clickListener){

            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.GONE);
            }

            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.VISIBLE);
                barRightTxtView.setText(strResId);
                if (clickListener != null) {
                    barRightTxtView.setOnClickListener(clickListener);
                }
            }
        }

        public void setOnRightBtnClick(View.OnClickListener clickListener) {
            // Passing 0 leaves the current icon unchanged, because setOnRightBtnIcon ignores ids
            // that are not positive.
            setOnRightBtnClick(0, clickListener);
        }

        /**
         * Unlike setBarRightView, this always installs the listener, so passing null replaces any
         * earlier one.
         */
        public void setOnRightBtnClick(int drwId, View.OnClickListener clickListener) {
            if(barRightTxtView != null){
                barRightTxtView.setVisibility(View.GONE);
            }
            setOnRightBtnIcon(drwId);
            if(imgBarBtnRight != null){
                imgBarBtnRight.setVisibility(View.VISIBLE);
                imgBarBtnRight.setOnClickListener(clickListener);
            }
        }

        public void setOnRightBtnIcon(int drwId) {
            // The non-short-circuit & evaluates both sides, which does no harm here. Only a
            // positive id changes the icon.
            if((drwId > 0)&(imgBarBtnRight != null))
                imgBarBtnRight.setImageDrawable(getResources().getDrawable(drwId));
        }
    }

}
