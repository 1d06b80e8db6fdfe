/*
 * Shows the signed-in user's profile and lets the user replace the avatar. onResume copies fields
 * from MyApp's UserInfo into the views and loads the avatar either from the stored image URL or,
 * when that is empty, by asking the server for the image path through AvatarUrlListener. initViews
 * also queues a request whose comment total CommentCountListener writes into commentNumView. An
 * avatar change runs in order: uploadAvatar saves the picked bitmap to the cache, uploads it on a
 * worker thread, decodes the returned path, then on the UI thread changeAvatar sends a request
 * answered by this fragment's own onResponse or onErrorResponse. The uploading flag, avatarUrl,
 * avatarBitmap and progressDialog carry state across that thread and those callbacks.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.Comment;
import com.fenbevex.model.UserInfo;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.activity.CommentActivity;
import com.fenbevex.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.AvatarPicker;
import unnamed.CodecUtil;
import unnamed.VolleyErrorListener;
import unnamed.FileUploader;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ErrorHandler;
import unnamed.SilentErrorHandler;
import unnamed.ParamUtils;
import unnamed.CommonUtils;

/**
 * 个人中心页面
 *
 */
@SuppressLint("ValidFragment")
public class MeFragment extends BaseFragment implements Response.ErrorListener, Response.Listener {

    private ImageView avatarView;
    /**
     * Request code handed to AvatarPicker.showAvatarDialog when the avatar is tapped.
     */
    public static final int AVATAR_REQUEST_CODE = 0;

    private AvatarPicker imagePicker;
    /**
     * Handles only the avatar view's id; clicks from any other view do nothing.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar:
                    imagePicker.showAvatarDialog(AVATAR_REQUEST_CODE);
                    break;
            }
        }
    };

    /**
     * Needs a non-null host, since accountPrefs is read from it during construction; there is no
     * no-argument constructor.
     */
    public MeFragment(BaseFragmentActivity activity) {
        super(activity);
        accountPrefs = hostActivity.getSharedPreferences("pref_account",
                Context.MODE_PRIVATE);
    }

    private TextView trueNameView, ageView, hospitalView, telView, commentNumView, nameView, nickNameView;
    private View hospitalRow, hospitalDivider;

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, so UserInfo changes show again; it relies on the
        // views that initViews assigned in onCreateView, which runs before onResume.
        UserInfo ui = MyApp.getInstance().getUserInfo();
        nameView.setText(ui.getName());
        nickNameView.setText(ui.getNickname());
        trueNameView.setText(ui.getName());
        ageView.setText(ui.getAge());
        hospitalView.setText(ui.getHospital());
        telView.setText(ui.getCellphone());

        // A null or empty stored URL triggers a server lookup; otherwise Picasso loads the stored
        // URL directly into avatarView.
        if(TextUtils.isEmpty(ui.getImgurl())){
            Log.d("avatar","url from net.");
            loadAvatar();
        }else{
            Log.d("avatar", "url from sp." + ui.getImgurl());
            Picasso.with(hostActivity).load(ui.getImgurl()).into(avatarView);
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(layout);
        return layout;
    }

    @SuppressLint("NewApi")
    private void initViews(View layout) {

        hostActivity.setupDefaultTitleBar(getResources().getString(R.string.main_title), true, false);

        // The picker is bound to the host activity, which receives its result.
        imagePicker = new AvatarPicker(hostActivity);
        avatarView = (ImageView) layout.findViewById(R.id.avatar);
        avatarView.setOnClickListener(avatarClickListener);

        // 退出登陆
        layout.findViewById(R.id.loginOut).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(hostActivity).setTitle("您确定要退出登陆吗？")
                                .setPositiveButton("退出",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                // Clears the stored user before switching tabs; the
                                                // cast requires the host to be a MainActivity.
                                                MyApp.getInstance().clearUserInfo();
                                                ((MainActivity) hostActivity).selectTab(0);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    }
                });

        nameView = (TextView) layout.findViewById(R.id.tv_name);
        nickNameView = (TextView) layout.findViewById(R.id.tv_nikeName);
        trueNameView = (TextView) layout.findViewById(R.id.tv_true_name);
        commentNumView = (TextView) layout.findViewById(R.id.tv_commentNum);
        ageView = (TextView) layout.findViewById(R.id.tv_age);
        hospitalView = (TextView) layout.findViewById(R.id.tv_hosptial);
        hospitalRow = layout.findViewById(R.id.rl_hosptial);
        hospitalDivider = layout.findViewById(R.id.v_hospital);
        telView = (TextView) layout.findViewById(R.id.tv_tel);
        UserInfo ui = MyApp.getInstance().getUserInfo();
        // A user type of "1" hides both the hospital row and its divider; any other value leaves
        // them visible.
        if(ui.getType().equalsIgnoreCase("1")){
            hospitalRow.setVisibility(View.GONE);
            hospitalDivider.setVisibility(View.GONE);
        }

        // The user id goes into the query built by ParamUtils; errors go to VolleyErrorListener
        // and successes to commentListener.
        String requestUrl = "http://203.0.113.10:8088/COGADoctorServer/user/comment" + ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId());
        StringRequest request = new StringRequest(requestUrl, commentListener, new VolleyErrorListener(hostActivity.getApplicationContext()));
        RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Initialized with the fragment, so it already exists when initViews queues the comment
     * request.
     */
    private CommentCountListener commentListener = new CommentCountListener(this);
    /**
     * Set on the UI thread after an upload's path is decoded; onUploadSuccess stores it into
     * UserInfo only when it is non-null.
     */
    private String avatarUrl = null;

    static class CommentCountListener implements Response.Listener{
        private final WeakReference<MeFragment> fragmentRef;

        @Override
        public void onResponse(Object o) {
            countComments((String)o);
        }

        public CommentCountListener(MeFragment fragment) {
            fragmentRef = new WeakReference<MeFragment>(fragment);
        }

        public void countComments(String commentStr){
            MeFragment fragment = fragmentRef.get();
            if(fragment != null){
                // SilentErrorHandler is passed to dealResponse for this request.
                commentStr = ResponseDealer.dealResponse(fragment.hostActivity.getApplicationContext(), commentStr, new SilentErrorHandler());
                ObjectMapper mapper = JsonMapper.getMapper();
                int commentNum = 0;
                List<List<Comment>> commentItems = new ArrayList<>();
                try {
                    // "comments" holds one node per group, and node i keeps its list under key
                    // "comment" + i, so index 0 reads "comment0" and index 2 reads "comment2";
                    // groups of 3 and 2 comments display 5. A parse failure leaves the count view
                    // unchanged.
                    List<JsonNode> commentList = mapper.readValue(CommonUtils.getJsonField(commentStr, "comments"), TypeFactory.collectionType(List.class, JsonNode.class));
                    for(int i=0;i<commentList.size();i++){
                        List<Comment> items = mapper.readValue(CommonUtils.getJsonField(commentList.get(i).toString(), "comment" + i), TypeFactory.collectionType(List.class, Comment.class));
                        commentItems.add(items);
                        commentNum += items.size();
                    }
                    fragment.commentNumView.setText(String.valueOf(commentNum));

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    SharedPreferences accountPrefs;

    /**
     * Takes the "path" field, drops its first character with substring(1), and returns what
     * CodecUtil.decode makes of the rest; both the lookup and avatar paths use it.
     */
    private String decodeImagePath(String response) throws JsonProcessingException, IOException{
        String path = CommonUtils.getJsonField(response, "path");
        Log.d("hehe", path);
        String url = CodecUtil.decode(path.substring(1, path.length()));
        Log.d("hehe", url);
        return url;
    }

    private void loadAvatar(){
        String getImgUrl = "http://203.0.113.10:8088/COGADoctorServer/user/getImg" + ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId());
        // The returned path is handled by a fresh AvatarUrlListener that holds this fragment
        // weakly.
        StringRequest request = new StringRequest(getImgUrl, new AvatarUrlListener(this), null);
        RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);
    }

    static class AvatarUrlListener implements Response.Listener{

        private final WeakReference<MeFragment> fragmentRef;
        public AvatarUrlListener(MeFragment fragment){
            fragmentRef = new WeakReference<MeFragment>(fragment);
        }
        @Override
        public void onResponse(Object o) {
            updateAvatarImage((String)o);
        }

        public void updateAvatarImage(String res){
            MeFragment fragment = fragmentRef.get();
            if(fragment != null){
                // The response first goes through dealResponse with SilentErrorHandler, then
                // through decodeImagePath; a JSON or IO failure turns res into null.
                res = ResponseDealer.dealResponse(fragment.hostActivity.getApplicationContext(), res, new SilentErrorHandler());
                try {
                    res = fragment.decodeImagePath(res);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    res = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    res = null;
                }
                Log.d("avatar url"," " + res);
                // Picasso is asked to load only a non-empty decoded URL; otherwise avatarView is
                // left as it is.
                if(!TextUtils.isEmpty(res)){
                    Picasso.with(fragment.hostActivity.getApplicationContext()).load(res).into(fragment.avatarView);
                }
            }
        }
    };

    /**
     * Kept so onUploadSuccess can show the uploaded image at once without downloading it again.
     */
    private Bitmap avatarBitmap;
    /**
     * Every upload reuses this cache file name, so each new avatar overwrites the previous
     * temporary file.
     */
    private final String avatarTempName = "avatar_temp.png";
    ProgressDialog progressDialog;
    /**
     * Written on the upload thread and read by changeAvatar on the UI thread; it decides whether
     * the changeImg request is sent.
     */
    boolean uploading;
    /**
     * Takes the Intent carrying the picked image; every exit path cancels the dialog shown first,
     * whether by early return, after the upload, or in the changeImg callbacks.
     */
    public void uploadAvatar(Intent data){
        progressDialog = ProgressDialog.show(hostActivity, "上传头像", "头像上传中，请稍后...");
        avatarBitmap = imagePicker.getAvatarBitmap(data);
        final File avatarFile = createAvatarFile(avatarBitmap);

        // A missing or zero-length file, for example after a failed write in createAvatarFile,
        // ends the upload before any network work.
        if(!avatarFile.exists() || avatarFile.length() == 0){
            progressDialog.cancel();
            return;
        }

        Log.d("upload image",avatarFile.length() + "");
        final Map<String, File> imgMap = new HashMap<String, File>();
        imgMap.put("avatar.png", avatarFile);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                uploading = true;
                // FileUploader.upload is called on this worker thread, so the UI thread is not
                // kept waiting for the upload response.
                String response = FileUploader.upload(avatarFile, "http://203.0.113.10:8088/COGADoctorServer/user/upload");
                progressDialog.cancel();
                // The handler marks the upload failed for any code other than "200" and shows the
                // failure toast on the UI thread; it returns true for every code.
                String result = ResponseDealer.dealResponse(hostActivity, response, new ErrorHandler() {
                            @Override
                            public boolean handleError(String code, final Context context) {
                                boolean handled = false;
                                // For example, code "500" sets uploading to false, so the later
                                // changeAvatar call sends nothing.
                                if (!code.equals("200")) {
                                    handled = true;
                                    uploading = false;
                                }

                                if (handled) {
                                    hostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "上传头像失败，请稍后再试！",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                return true;
                            }
                        });

                Log.d("upload result", result);

                try {
                    // The path is decoded on the worker thread, while avatarUrl is assigned and
                    // changeAvatar called on the UI thread.
                    final String path = decodeImagePath(result);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avatarUrl = path;
                            changeAvatar(avatarUrl);
                        }
                    });
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Sends changeImg only while uploading is true; the fragment itself receives the reply through
     * onResponse and onErrorResponse.
     */
    public void changeAvatar(String url){
        if(uploading){
            String param = ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId(), "imgURL", url);
            RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(new StringRequest("http://203.0.113.10:8088/COGADoctorServer/user/changeImg" + param, this, this));
        }
    }

    /**
     * Handles clicks on the footprint, comment and posted entries.
     *
     * @param v the clicked view
     */
    public void onClick(View v) {
        // Footprint and posted show a not-yet-available toast; comment opens CommentActivity.
        switch (v.getId()) {
            case R.id.footprint:
                hostActivity.showToast("本功能暂未开放，敬请期待！");
                break;
            case R.id.comment:
                hostActivity.openActivity(CommentActivity.class, null);
                break;
            case R.id.posted:
                hostActivity.showToast("本功能暂未开放，敬请期待！");
                break;
        }

    }

    /**
     * Answers a failed changeImg request: shows a failure toast and closes the upload dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(hostActivity, "上传失败！", Toast.LENGTH_SHORT).show();
        progressDialog.cancel();
    }

    @Override
    public void onResponse(Object response) {
        onUploadSuccess((String)response);
    }

    /**
     * Shows the local bitmap, and storing avatarUrl in UserInfo means the next onResume loads it
     * with Picasso instead of asking the server.
     */
    public void onUploadSuccess(String response){
        Toast.makeText(hostActivity, "上传成功！", Toast.LENGTH_SHORT).show();
        avatarView.setImageBitmap(avatarBitmap);
        if(avatarUrl != null){
            MyApp.getInstance().getUserInfo().setImgurl(avatarUrl);
        }
        progressDialog.cancel();
    }

    @SuppressLint("NewApi")
    private File createAvatarFile(Bitmap bitmap){
        // The old file is deleted and a new one created, so a failed write cannot leave the
        // previous avatar's bytes in place.
        File file = new File(hostActivity.getCacheDir(), avatarTempName);
        if(file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // The bitmap is compressed to PNG in memory first; Android's PNG compression ignores
            // the quality value of 100.
            Log.d("save file result", bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos) + " " + bitmap.getByteCount());

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even after an IOException, so the caller checks its existence and
        // length.
        return file;
    }
}
