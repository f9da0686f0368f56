/*
 * Takes a photo with the system camera or picks one from the gallery, saves it under a photo
 * directory and can show it in an ImageView. A caller starts with takePhoto or choosePhoto. Each
 * checks a permission and then either launches the activity or asks for the permission. The host
 * activity must forward its permission result to PermissionsResult and its activity result to
 * onResult. Both launch paths first give photoName a new random value, and setImg later saves the
 * image under that name and records it in photoNameList.
 */
package com.velrevio.checkbookwiz.utils.fileutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.UUID;

public class CameraUtils {
    /**
     * Request codes for startActivityForResult. They share values with the permission codes below,
     * but the two sets come back through separate entry points, onResult and PermissionsResult.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PICKIMAGE = 2;

    private final int CAMERA_PERMISSION = 1;
    private final int EXTERNAL_PERMISSION = 2;

    private Uri imgUri;
    private File photoFile;
    private String photoName;
    /**
     * Holds names saved by setImg, each with the ".p" suffix; deletePhotos walks this list.
     */
    private ArrayList<String> photoNameList;
    private Activity mActivity;
    private ImageUtils imageUtils;

    /**
     * mkdir creates only the last path level, so the parent of photoDir must already exist.
     */
    public CameraUtils(Activity activity, File photoDir) {
        imageUtils = ImageUtils.getInstance();

        photoFile = photoDir;
        mActivity = activity;
        photoNameList = new ArrayList<String>();

        if (!photoFile.exists()) {
            photoFile.mkdir();
        }
    }

    /**
     * Only assigns a fresh name such as "<uuid>.p" to photoName. The name joins photoNameList
     * later, in setImg, once an image has been saved.
     */
    public void addPhotoListName() {
        photoName = getUUID() + ".p";
    }

    /**
     * Takes the name without its suffix and appends ".p" so that it matches the entries setImg
     * stored.
     */
    public void removePhotoListName(String photoName) {
        String delPhotoName = photoName + ".p";

        if (photoNameList.contains(delPhotoName)) {
            photoNameList.remove(delPhotoName);
        }
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    /**
     * Returns "" when no name is set. split takes a regular expression in which the dot matches
     * any character. For a generated "<uuid>.p" name the only 'p' is the last one, so names[0] is
     * the bare UUID.
     */
    public String getPhotoName() {
        String mName = "";
        if (photoName != null) {
            String[] names = photoName.split(".p");
            mName = names[0];
        }

        return mName;
    }

    /*
     * 判断权限并打开相机
     */
    public void takePhoto() {
        // With the permission held the camera opens at once; otherwise the answer returns through
        // PermissionsResult with CAMERA_PERMISSION.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //调用打开相机的函数
            openCamera();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }
    }

    public void choosePhoto() {
        // With the permission held the gallery opens at once; otherwise the answer returns through
        // PermissionsResult with EXTERNAL_PERMISSION.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //调用打开相册的函数
            openGallery();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_PERMISSION);
        }
    }

    public Uri getImgUri() {
        return imgUri;
    }

    private void openCamera() {
        // Each capture gets a new name before the output file is built from it.
        addPhotoListName();

        if (!photoFile.exists()) {
            try {
                photoFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (photoName != null) {
            imageUtils.deleteBitmap(photoName);
        }

        //创建File对象，用于存储拍照后的图片
        File outputImage = new File(photoFile, photoName);
        //将File对象转换为Uri并启动照相程序
        imgUri = Uri.fromFile(outputImage);

        Intent intent = new Intent();

        // From API 24 a file Uri handed to another app throws FileUriExposedException. The Uri is
        // therefore replaced by a FileProvider content Uri whose authority is the package name,
        // and the manifest must declare a provider with that authority. The replaced Uri is also
        // stored in imgUri, which the second onResult overload reads back.
        if (Build.VERSION.SDK_INT >= 24) {
            imgUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName(), outputImage);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定图片输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

        //启动相机
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        addPhotoListName();

        // The picked image's Uri comes back as the data of the result Intent, which onResult
        // reads.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        //设置数据类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        //启动相册
        mActivity.startActivityForResult(intent, REQUEST_PICKIMAGE);
    }

    /**
     * 保存拍摄或选取的图片，按拍摄角度旋转后显示
     */
    private void setImg(Uri outUri, int type, ImageView mImageView) {
        try {
            // Opens the image from its Uri and compresses it through ImageUtils. A Uri that cannot
            // be opened throws FileNotFoundException, which is caught below, so nothing is saved,
            // recorded or shown.
            Bitmap bitmap = imageUtils.compressBitmpByStream(mActivity.getContentResolver().openInputStream(outUri));

            // A picked image is saved with its source Uri passed along; a camera image is saved
            // from the bitmap alone.
            if (type == REQUEST_PICKIMAGE) {
                if (photoName != null) {
                    imageUtils.deleteBitmap(photoName);
                }

                imageUtils.saveImageToFile(mActivity, bitmap, outUri, photoName);
            } else {
                imageUtils.saveImageToFile(bitmap, photoName);
            }

            // The contains check keeps a single entry when the same name is saved more than once.
            if (!photoNameList.contains(photoName)) {
                photoNameList.add(photoName);
            }

            // rotateJpg gets the path of the file just saved, so the save above must come first.
            String srcPath = photoFile.toString() + File.separator + photoName;

            //调用ImageUtils中的方法判断旋转角度
            bitmap = imageUtils.rotateJpg(srcPath, bitmap);

            // With a null view the image is only saved.
            if (mImageView != null) {
                mImageView.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host must forward onRequestPermissionsResult here; after a grant, the launch that
     * takePhoto or choosePhoto wanted runs. An empty permissions array, as when the request was
     * interrupted, counts as a denial and calls the listener. Other request codes are ignored.
     */
    public void PermissionsResult(int requestCode, String[] permissions, int[] grantResults, CameraErrorListerer cameraErrorListerer) {
        //如果requestCode为CAMERA_PERMISSION即为检查相机的权限
        if (requestCode == CAMERA_PERMISSION) {
            if (permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                //如果没有获得权限就给予此提示
                cameraErrorListerer.error();
            }

        } else if (requestCode == EXTERNAL_PERMISSION) {
            if (permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                cameraErrorListerer.error();
            }
        }
    }

    /**
     * Reads a camera result from the Uri the caller passes instead of the stored imgUri.
     * RESULT_CANCELED or an unknown request code does nothing.
     */
    public void onResult(int requestCode, int resultCode, Intent data, Uri imgUri, ImageView mImageView) {
        //如果执行不成功就什么都不做
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                setImg(imgUri, requestCode, mImageView);
            } else if (requestCode == REQUEST_PICKIMAGE) {
                Uri uri = data.getData();
                setImg(uri, requestCode, mImageView);
            }
        }
    }

    /**
     * Returns true only for RESULT_OK with one of the two request codes. True means a save was
     * attempted, even if setImg then could not open the Uri.
     */
    public boolean onResult(int requestCode, int resultCode, Intent data, ImageView mImageView) {
        boolean isSuccess = false;

        //如果执行不成功就什么都不做
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                isSuccess = true;
                setImg(imgUri, requestCode, mImageView);
            } else if (requestCode == REQUEST_PICKIMAGE) {
                isSuccess = true;
                Uri uri = data.getData();
                setImg(uri, requestCode, mImageView);
            }
        }

        return isSuccess;
    }

    public void deletePhoto(String photoName) {
        if (photoName != null) {
            imageUtils.deleteBitmap(photoName);
        }
    }

    /**
     * Also forgets the current name, so getPhotoName returns "" afterwards.
     */
    public void deletePhoto() {
        if (photoName != null) {
            imageUtils.deleteBitmap(photoName);
        }

        photoName = null;
    }

    /**
     * Entries stay in photoNameList after deletion, so a second call passes the same names to
     * deleteBitmap again.
     */
    public void deletePhotos() {
        for (int i = 0; i < photoNameList.size(); i++) {
            String photoName = photoNameList.get(i);

            if (photoName != null) {
                imageUtils.deleteBitmap(photoName);
            }
        }
    }

    /**
     * Loads the file named by the current photoName through ImageUtils and applies the same
     * rotation step as setImg.
     */
    public Bitmap getBitMap() {
        String srcPath = photoFile.toString() + File.separator + photoName;
        Bitmap bitmap = imageUtils.compressBitmp(mActivity, photoFile.toString(), photoName);
        bitmap = imageUtils.rotateJpg(srcPath, bitmap);
        return bitmap;
    }

    public Bitmap getBitMap(String photoName) {
        String srcPath = photoFile.toString() + File.separator + photoName;
        Bitmap bitmap = imageUtils.compressBitmp(mActivity, photoFile.toString(), photoName);
        bitmap = imageUtils.rotateJpg(srcPath, bitmap);
        return bitmap;
    }

    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    public interface CameraErrorListerer {
        void error();
    }
}
