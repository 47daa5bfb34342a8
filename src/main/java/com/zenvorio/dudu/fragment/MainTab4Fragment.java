/*
 * Shows the "more" tab: the signed-in user's name, tagline and avatar from locally stored user
 * data, a row of menu entries, a server version check and the handling of picked, photographed and
 * cropped avatar images. onCreate sends a signed-out user to the login screen, onCreateView binds
 * the views and sets the version label, and onStart fills in the user fields each time the tab
 * becomes visible. Both network requests share one callback and are told apart by their request
 * code: 1 fetches user data and 2 fetches the server version. Image results pass from a pick or
 * photo request, through a 1:1 crop at request code 200, to a compressed file in uploadFile.
 */
package com.zenvorio.dudu.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.activity.more.IdeaFeedbackActivity;
import com.zenvorio.dudu.activity.more.UserInformationChangeActivity;
import com.zenvorio.dudu.activity.more.WalletActivity;
import com.zenvorio.dudu.entity.Version;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.JsonUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.util.ZoomBitmap;
import com.zenvorio.dudu.view.CustomDialog;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab4Fragment extends BaseFragment {

    private View view;
    private RelativeLayout user_information;  //个人信息
    private ImageView user_photo;      //用户头像
    private RelativeLayout more_wallet;   //  我的钱包
    private RelativeLayout more_new_coupon;   //  未使用优惠券
    private RelativeLayout more_idea_feedback;   //  意见反馈
    private RelativeLayout more_version_updating;   //  版本更新


    private RelativeLayout more_dudu;   //  关于嘟嘟
    private RelativeLayout more_log_out;   //  退出嘟嘟
    private TextView user_name;//用户名称
    private String userName;
    private String userTalk;
    private TextView user_talk;//用户说
    private TextView fragment_title;
    private TextView version_updating;
    private String versionNow;//当前APP的版本

    /**
     * Set only after a crop returns at request code 200, from the path of the compressed copy of
     * the cropped bitmap.
     */
    private File uploadFile;//用户选择或者拍摄的头像图片。
    /**
     * Read at request code 2 as the source of the captured photo; if it is null, that step is
     * skipped.
     */
    private Uri mUri;   //用来保存拍照后产生的缓存图片
    private String picUrl;
    private UserUtil uu; //嘟嘟用户的手机存储的信息
    private String userPhone;
    /**
     * Server-side user id from the stored user JSON, used to build the user data URL in loadData.
     */
    private int id;
    /**
     * Holds the most recently shown dialog, from either the log-out prompt or the update prompt.
     */
    private CustomDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uu = new UserUtil();
        // The login screen is opened with "finishSelf" set, but this fragment keeps creating its
        // views regardless of the result.
        if (!uu.checkUser(getActivity())) {//判断当前用户是否登陆
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("finishSelf", true);
            startActivity(intent);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the header reflects edits made in UserInformationChangeActivity
        // once the user comes back to this tab.
        JSONObject jo = uu.getUser(getActivity());
        if (jo != null) {
            // Keys are read in order pic, id, name, demo, tel; a missing key throws and stops the
            // reads there, so later fields keep their previous values and picUrl is not rebuilt.
            try {           //用户的头像信息
                String pic = jo.getString("pic");
                id = jo.getInt("id");
                userName = jo.getString("name");
                userTalk = jo.getString("demo");
                userPhone = jo.getString("tel");
                picUrl = getResources().getString(R.string.userPicPath) + pic;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Falls back to the phone number when no display name is stored, for example when name is
        // "".
        if (StringUtil.empty(userName)) {
            user_name.setText(userPhone);
        } else {
            user_name.setText(userName);
        }
        user_talk.setText(userTalk);
        // Until Glide loads picUrl, or if it fails, the default head portrait drawable is shown.
        Glide.with(this).load(picUrl).placeholder(R.drawable.register_head_portrait).into(user_photo);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findView needs view to be set first, and onStart needs the TextViews that findView
        // binds, which holds because Android runs onCreateView before onStart.
        view = inflater.inflate(R.layout.main_tab_04, container, false);
        findView();
        return view;
    }


    //获取服务器端发回的用户数据
    private void loadData() {
        // Request code 1 sends the response to the callback branch that only logs the server's
        // "msg" field.
        String url = getResources().getString(R.string.url) + "User/getUser/id/" + id;
        FastJsonRequest requset = new FastJsonRequest(url, RequestMethod.GET);
        NoHttpUtil.getNewInstance().add(getActivity(), requset, callBack, 1, true, true, true);
    }

    private void findView() {

        user_information = (RelativeLayout) view.findViewById(R.id.user_information);
        more_wallet = (RelativeLayout) view.findViewById(R.id.more_wallet);
        more_new_coupon = (RelativeLayout) view.findViewById(R.id.more_new_coupon);
        more_idea_feedback = (RelativeLayout) view.findViewById(R.id.more_idea_feedback);
        more_version_updating = (RelativeLayout) view.findViewById(R.id.more_version_updating);
        more_dudu = (RelativeLayout) view.findViewById(R.id.more_dudu);
        more_log_out = (RelativeLayout) view.findViewById(R.id.more_log_out);
        // versionNow is read here, once per view creation, and compared later with the server
        // version in the callback.
        versionNow = getVersion();
        version_updating = (TextView) view.findViewById(R.id.version_updating);
        version_updating.setText("版本更新（当前版本:" + versionNow + "）");
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_talk = (TextView) view.findViewById(R.id.user_talk);
        fragment_title = (TextView) view.findViewById(R.id.fragment_title);
        user_photo = (ImageView) view.findViewById(R.id.user_photo);
        user_information.setOnClickListener(mListener);
        more_wallet.setOnClickListener(mListener);
        more_new_coupon.setOnClickListener(mListener);
        more_idea_feedback.setOnClickListener(mListener);
        more_version_updating.setOnClickListener(mListener);
        more_dudu.setOnClickListener(mListener);
        more_log_out.setOnClickListener(mListener);
        user_photo.setOnClickListener(mListener);

        fragment_title.setText(getResources().getString(R.string.tab_more));
    }


    /**
     * One listener serves every menu row and dispatches on the clicked view's id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.user_information:
                    Intent intent = new Intent(getActivity(), UserInformationChangeActivity.class);
                    startActivity(intent);
                    break;

                // Tapping the avatar opens the same edit screen as tapping the user information
                // row.
                case R.id.user_photo:
                    Intent intent_01 = new Intent(getActivity(), UserInformationChangeActivity.class);
                    startActivity(intent_01);
                    break;
                case R.id.more_wallet:
                    Intent intent_02 = new Intent(getActivity(), WalletActivity.class);
                    startActivity(intent_02);
                    break;
                // The coupon and about entries only show a toast with their own id name.
                case R.id.more_new_coupon:
                    toast("more_new_coupon");
                    break;
                case R.id.more_idea_feedback:
                    Intent intent_03 = new Intent(getActivity(), IdeaFeedbackActivity.class);
                    startActivity(intent_03);
                    break;
                case R.id.more_version_updating:
                    update();
                    break;

                case R.id.more_dudu:
                    toast("more_dudu");
                    break;
                // Confirming clears the stored user, finishes the host activity and opens the
                // login screen; cancelling only closes the dialog.
                case R.id.more_log_out:

                    CustomDialog.Builder customDialog = new CustomDialog.Builder(getActivity());
                    customDialog.setMessage("是否注销该用户的登录")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            uu.clearUser(getActivity());
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }).create();
                    mDialog = customDialog.create();
                    mDialog.show();
                    break;


            }
        }


    };

    //点击进行文件更新（检查服务器版本信息）
    private void update() {
        String url = getResources().getString(R.string.url) + "Index/version";
        FastJsonRequest requset = new FastJsonRequest(url, RequestMethod.GET);
        // Request code 2 sends the server's reply to the version comparison branch of callBack.
        NoHttpUtil.getNewInstance().add(getActivity(), requset, callBack, 2, true, true, true);

    }

    /**
     * Shared by loadData and update; the what argument is the request code passed to
     * NoHttpUtil.add, and only JSONException is caught here.
     */
    private HttpCallBack<String> callBack = new HttpCallBack<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                if (what == 1) {
                    JSONObject json = new JSONObject(response.get());
                    String msg = json.getString("msg");
                    Log.d("个人中心显示的信息", msg);
                } else if (what == 2) {
                    // A reply without a version field, as the server sends on error, gives a null
                    // version and a "busy" toast.
                    Version cl = (Version) JsonUtil.json2Bean(response.get(), Version.class);
                    if (cl.getVersion() == null) {//出错时没有版本号
                        toast("系统繁忙，请稍后重试");
                        return;
                    }
                    String version = cl.getVersion();
                    // Any difference in the version strings counts as an update, not only a higher
                    // one: "1.1" against a server "1.0" still prompts. An empty versionNow, which
                    // getVersion returns on failure, never prompts.
                    if (!versionNow.equals("") && !versionNow.equals(version)) {
                        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
                        customBuilder.setMessage("发现新版本，是否下载？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming opens the fixed download address in whatever app
                                // handles ACTION_VIEW, such as a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/update/app.apk"));
                                startActivity(intent);

                            }
                        }).create();
                        mDialog = customBuilder.create();
                        mDialog.show();
                    }

                } else {
                    toast("系统繁忙，请稍后重试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    //选择了图片之后返回的图片数据处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 carries a picked image in data; it is sent to a square 250 by 250
            // crop that returns the bitmap inline.
            case 1:
                if (data != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.camera.action.CROP");
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 250);// 输出图片大小
                    intent.putExtra("outputY", 250);
                    intent.putExtra("return-data", true);
                    // Started through the host activity, so the crop result reaches the activity's
                    // onActivityResult, whereas request code 2 starts its crop from this fragment.
                    getActivity().startActivityForResult(intent, 200);
                }
                break;
            // Request code 2 reads the photo from mUri, not from data. The crop is skipped when
            // no photo was taken into mUri, external storage is not mounted or the photo cannot
            // be decoded.
            case 2:
                Log.v("bmp_selectedPhoto", "bmp_selectedPhoto");
                if (mUri == null) {
                    break;
                }
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    Log.i("TestFile",
                            "SD card is not avaiable/writeable right now.");
                    break;
                }
                ContentResolver cr = getActivity().getContentResolver();

                Bitmap bmp_selectedPhoto = null;
                // The stream is closed by try-with-resources; a read failure leaves the bitmap
                // null, and the crop is then skipped.
                try (InputStream in = cr.openInputStream(mUri)) {
                    bmp_selectedPhoto = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp_selectedPhoto != null) {
                    // The decoded photo is written into the media store so that the crop action
                    // gets a content Uri to read from.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(), bmp_selectedPhoto, null,
                            null));
                    Intent intent = new Intent();
                    intent.setAction("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 250);// 输出图片大小
                    intent.putExtra("outputY", 250);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 200);
                }

                break;
            case 200:
                // A cancelled crop leaves the current avatar and uploadFile unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    toast("拿到剪切数据");
                    // The cropped bitmap comes back in the "data" extra because the crop was
                    // requested with return-data set to true.
                    Bitmap upbitmap = data.getParcelableExtra("data");
                    user_photo.setImageBitmap(upbitmap);//上传图片封装好之后用来显示
                    // A compressed copy is written to a file, and uploadFile points at that copy
                    // rather than at the full-size image.
                    String smallFilePath = ZoomBitmap.saveBitmap2file(upbitmap);//对图片进行压缩处理
                    uploadFile = new File(smallFilePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the installed app's versionName from PackageManager; any exception, including a
     * missing host activity, yields "", which callBack reads as unknown and so never prompts for
     * an update.
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
