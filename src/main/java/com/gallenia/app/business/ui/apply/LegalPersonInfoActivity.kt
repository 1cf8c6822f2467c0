/*
 * Collects the legal person's part of an agent profile: front and back ID card photos, name, ID
 * number, phone, and the card's term and expiry date. Each field's watcher copies its text into
 * agentProfile and calls updateNextButtonState, which enables the next step only when both photo
 * slots show an image and every required field is filled. A photo from the camera or gallery goes
 * through onActivityResult to uploadAvatar, which uploads it and then calls showUploadedImage.
 * showUploadedImage stores the object key and runs ID card recognition, and recognition fills
 * fields whose watchers update the profile in turn. currentUploadViewId names the slot a result
 * belongs to, so it must be set before showUploadedImage runs, and it is kept across recreation
 * together with photoPath.
 */
package com.gallenia.app.business.ui.apply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.core.content.FileProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.LegalPersonIdcardExtra
import com.gallenia.app.business.bean.SaveAgentProfileRequestBean
import com.gallenia.app.business.bean.UploadUrlRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLTextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SizeUtils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import app.ocr.IdCardRecognizer
import app.popup.ext.getApiService
import app.popup.ext.getUploadApiService
import app.popup.ext.launchRequest
import app.popup.ext.withBottomDialogConfig

import java.io.File
import java.util.Calendar

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class LegalPersonInfoActivity : BaseActivity() {

    /**
     * Layout id of the photo slot, flUploadIdCard1 or flUploadIdCard2, that the next image belongs
     * to. It is 0 until initData sets it, and both showUploadedImage and saveUploadedUrl read it.
     */
    private var currentUploadViewId = 0
    var isModify = false
    /**
     * Absolute path of the last camera target or gallery file. A camera result is only uploaded
     * when this is non-empty.
     */
    private var photoPath = ""

    /**
     * Assigned only in initExtras, and only when the intent carries extras. Any read of an
     * unassigned lateinit throws, so this screen must be started with a bundle.
     */
    lateinit var agentProfile: SaveAgentProfileRequestBean

    override fun getLayoutId() = R.layout.activity_legal_person_info

    override fun initExtras(bundle: Bundle?) {
        super.initExtras(bundle)
        intent.extras?.also {
            isModify = it.getBoolean("extra_is_modify")
            // A missing profile falls back to an empty bean, so a new application starts with
            // every field blank.
            agentProfile = it.getParcelable("extra_agent_profile") ?: SaveAgentProfileRequestBean()
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                agentProfile.legalPersonPhone = s.toString()
                updateNextButtonState()
            }

        })

        // 点击上传身份证正面

        findViewById<BLFrameLayout>(R.id.flUploadIdCard1).setOnClickListener { view ->
            showPhotoSourcePopup(view.id)
        }
        // view.id is the slot's own id, and it later decides whether the object key becomes the
        // front or the back URL.
        findViewById<BLFrameLayout>(R.id.flUploadIdCard2).setOnClickListener { view ->
            showPhotoSourcePopup(view.id)
        }
        // The dialog rewrites tvLegalIdCardTime, and that view's watcher below mirrors the new
        // term into the profile.
        findViewById<LinearLayout>(R.id.llLegalIdCardTime).setOnClickListener(
            ValidPeriodClickListener(this)
        )
        findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).setOnClickListener {
            // The picked date is written as yyyy-MM-dd into the period TextView, whose watcher
            // then stores it as the profile's year.
            val pvTime = TimePickerBuilder(this) { date, v ->
                val tvtime = findViewById<TextView>(R.id.tvLegalIdCardValidPeriod)
                tvtime.text = TimeUtils.getSafeDateFormat("yyyy-MM-dd").format(date)
            }
            // Preselects the date already shown. Empty or unparsable text throws and is ignored,
            // so the picker opens with no preset date.
            try {
                (TimeUtils.getSafeDateFormat("yyyy-MM-dd")).parse(
                    findViewById<TextView>(R.id.tvLegalIdCardValidPeriod).text.toString()
                )?.also {
                    pvTime.setDate(Calendar.getInstance().also { calendar ->
                        calendar.time = it
                    })
                }
            } catch (_: Exception) {
            }
            pvTime.setTitleText("有效期至")
            pvTime.setTitleColor(ColorUtils.getColor(R.color.black))
            pvTime.setTextColorCenter(ColorUtils.getColor(R.color.black))
            pvTime.setTextColorOut(ColorUtils.getColor(R.color.grey))
            pvTime.setBgColor(ColorUtils.getColor(R.color.white))
            pvTime.setDividerColor(ColorUtils.getColor(R.color.white))
            pvTime.build().show()
        }
        findViewById<EditText>(R.id.etLegalName).addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                agentProfile.legalPersonName = s.toString()
                updateNextButtonState()
            }

        })
        findViewById<EditText>(R.id.etLegalIdCard).addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                agentProfile.legalPersonIdcard = s.toString()
                updateNextButtonState()
            }

        })
        findViewById<TextView>(R.id.tvLegalIdCardTime).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only the term "永久" hides the date row; any other term, including an empty one,
                // shows it.
                findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).visibility =
                    if (s.toString() == "永久") View.GONE else View.VISIBLE

                // Reuses the existing extra object, so a year set earlier survives a change of
                // term. When no extra exists, one is created holding only the type.
                agentProfile.legalPersonIdcardExtra?.also {
                    it.type = (s.toString())
                }
                    ?: run {
                        agentProfile.legalPersonIdcardExtra =
                            LegalPersonIdcardExtra(s.toString())
                    }
                updateNextButtonState()
            }

        })
        findViewById<TextView>(R.id.tvLegalIdCardValidPeriod).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The date is stored only while its row is visible. Otherwise the year is
                // cleared.
                if (findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).visibility == View.VISIBLE) {
                    agentProfile.legalPersonIdcardExtra?.also {
                        agentProfile.legalPersonIdcardExtra?.year = (s.toString())
                    }
                        ?: run {
                            agentProfile.legalPersonIdcardExtra =
                                LegalPersonIdcardExtra(year = s.toString())
                        }

                } else {
                    agentProfile.legalPersonIdcardExtra?.also {
                        agentProfile.legalPersonIdcardExtra?.year = ("")
                    }
                        ?: run {
                            agentProfile.legalPersonIdcardExtra =
                                LegalPersonIdcardExtra(year = s.toString())
                        }

                }

                updateNextButtonState()
            }

        })


        // The whole profile goes on under the same key that initExtras reads.
        findViewById<BLTextView>(R.id.tvNextStep).setOnClickListener {
            Bundle().apply {
                putBoolean("extra_is_modify", isModify)
                putParcelable(
                    "extra_agent_profile",
                    agentProfile
                )
            }.also { bundle ->
                ActivityUtils.startActivity(
                    bundle,
                    AdministratorInfoActivity::class.java
                )
            }
        }
    }

    /**
     * Sets the toolbar title by isModify, then loads the saved profile into the views.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (isModify) {
            initToolbar("修改法人信息")
        } else {
            initToolbar("法人信息")
        }
        // Each slot is selected before showUploadedImage because that method finds its views
        // through currentUploadViewId. Passing true only displays a stored URL and returns at once
        // when the URL is empty, so no upload or recognition runs.
        currentUploadViewId = R.id.flUploadIdCard1
        showUploadedImage(
            File(""), agentProfile.legalPersonIdcardFrontUrl, true
        )
        currentUploadViewId = R.id.flUploadIdCard2
        showUploadedImage(
            File(""), agentProfile.legalPersonIdcardBackUrl, true
        )
        // These setText calls fire the watchers, which write the same values back into
        // agentProfile and refresh the button.
        findViewById<EditText>(R.id.etLegalName).setText(agentProfile.legalPersonName)
        findViewById<EditText>(R.id.etLegalIdCard).setText(agentProfile.legalPersonIdcard)
        findViewById<EditText>(R.id.etPhone).setText(agentProfile.legalPersonPhone)
        // The term is set before the period so that its watcher has already set the row's
        // visibility when the period watcher checks it. With "永久" the stored year is then cleared.
        findViewById<TextView>(R.id.tvLegalIdCardTime).text = (agentProfile.legalPersonIdcardExtra?.type ?: "")
        findViewById<TextView>(R.id.tvLegalIdCardValidPeriod).text = (agentProfile.legalPersonIdcardExtra?.year ?: "")
    }

    /**
     * Recomputes whether the next step is allowed from what the views currently show, not from
     * agentProfile.
     */
    private fun updateNextButtonState() {

        val tvNextStep = findViewById<BLTextView>(R.id.tvNextStep)
        // Child 1 of a slot is the preview ImageView that showUploadedImage makes visible, so its
        // visibility stands for "a photo is present".
        val flUploadIdCard1 =
            findViewById<BLFrameLayout>(R.id.flUploadIdCard1).getChildAt(1)


        val flUploadIdCard2 =
            findViewById<BLFrameLayout>(R.id.flUploadIdCard2).getChildAt(1)

        val etLegalName = findViewById<EditText>(R.id.etLegalName)
        val etLegalIdCard = findViewById<EditText>(R.id.etLegalIdCard)
        val etPhone = findViewById<EditText>(R.id.etPhone)
        val tvLegalIdCardTime = findViewById<TextView>(R.id.tvLegalIdCardTime)
        val tvLegalIdCardValidPeriod = findViewById<TextView>(R.id.tvLegalIdCardValidPeriod)

        // A phone of "12345" (5 chars) keeps the button disabled and "123456" passes. The term
        // "永久" needs no date, but any other non-empty term also needs a non-empty date.
        tvNextStep.isEnabled = flUploadIdCard1.visibility == View.VISIBLE &&
                flUploadIdCard2.visibility == View.VISIBLE &&
                etLegalName.text.isNotEmpty() &&
                etLegalIdCard.text.isNotEmpty() &&
                etPhone.text.length > 5 &&
                tvLegalIdCardTime.text.isNotEmpty() &&
                (tvLegalIdCardTime.text.toString() == "永久" ||
                        (tvLegalIdCardValidPeriod.text.isNotEmpty()))
    }

    /**
     * Stores the slot first so that the permission callback and onActivityResult both see it.
     * Request code 1 marks gallery results.
     */
    private fun pickImageFromGallery(@IdRes id: Int) {
        currentUploadViewId = id
        if (PermissionUtils.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val intent = Intent().apply {
                action = Intent.ACTION_PICK
                type = "image/*"
            }
            ActivityUtils.startActivityForResult(this, intent, 1)
        } else {
            // After the grant it calls itself again with the stored slot, so the permission check
            // runs again before the picker opens.
            PermissionUtils.permission("STORAGE").let { requestBuilder ->
                requestBuilder.callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        pickImageFromGallery(currentUploadViewId)
                    }

                    override fun onDenied() {
                        ToastUtils.showShort("请授予拍照权限")
                    }
                })
                requestBuilder.request()
            }
        }
    }

    /**
     * Sends the local file to IdCardRecognizer as side "front" or "back" and reads the JSON result
     * under words_result. The front fills name and ID number, and the back fills the term and
     * expiry. A missing key or a parse error is swallowed, leaving the fields as they were.
     */
    private fun recognizeIdCard(
        file: File,
        isFront: Boolean
    ) {
        IdCardRecognizer.recognize(
            this,
            if (isFront) "front" else "back",
            file.absolutePath,
            object : IdCardRecognizer.Callback {
                override fun onResult(result: String) {
                    try {
                        JsonParser().parse(result).also {
                            it.asJsonObject.getAsJsonObject("words_result").also { res ->
                                if (isFront) {
                                    // Filling the EditTexts fires their watchers, so the
                                    // recognized values reach agentProfile and the button state.
                                    findViewById<EditText>(R.id.etLegalName).setText(
                                        res.getAsJsonObject("姓名").get("words").asString
                                    )
                                    findViewById<EditText>(R.id.etLegalIdCard).setText(
                                        res.getAsJsonObject("公民身份号码").get("words").asString
                                    )
                                } else {
                                    val expiry = res.getAsJsonObject("失效日期").get("words").asString
                                    // A "长期" card is written as the term "永久" and the date row is hidden.
                                    if (expiry == "长期")
                                    {
                                        findViewById<TextView>(R.id.tvLegalIdCardTime).text = ("永久")
                                        findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).visibility =
                                            View.GONE
                                    }else
                                    {
                                        // The row is made visible before the term and date are
                                        // set, so the period watcher sees it visible and stores
                                        // the date as the year.
                                        findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).visibility =
                                            View.VISIBLE
                                        // The expiry arrives as yyyyMMdd and is shown as
                                        // yyyy-MM-dd; for example, 20350101 becomes 2035-01-01.
                                        val time =
                                            (TimeUtils.getSafeDateFormat("yyyyMMdd")).parse(expiry)
                                        findViewById<TextView>(R.id.tvLegalIdCardTime).text = ("固定有效期限")
                                        findViewById<TextView>(R.id.tvLegalIdCardValidPeriod).text =
                                            TimeUtils.getSafeDateFormat("yyyy-MM-dd").format(time)
                                    }

                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                }

                override fun onError(error: String) {
                }
            })
    }

    /**
     * Creates an empty jpg in an avatar folder under the external cache, named by the current time
     * to the second. A second capture within the same second gets the same name, and the existing
     * file is returned without being recreated.
     */
    private fun createAvatarImageFile(): File {
        //创建文件夹
        val avatarPath = "${externalCacheDir?.absolutePath}/avatar"
        val name = "avatar_${
            TimeUtils.getNowString(
                TimeUtils.getSafeDateFormat("yyyy_MM_dd_HH_mm_ss")
            )
        }.jpg"
        val file = File(avatarPath, name)
        val parentFile = file.parentFile
        if (parentFile != null && !parentFile.mkdirs()) {
            // 创建失败
            parentFile.mkdirs()
        }
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * Routes the object key to the front or back URL by the current slot, then runs recognition on
     * the local file. Any other slot id, such as 0, stores nothing and starts no recognition.
     */
    private fun saveUploadedUrl(
        file: File, objectKey: String
    ) {
        when (currentUploadViewId) {
            R.id.flUploadIdCard1 -> {
                agentProfile.legalPersonIdcardFrontUrl = objectKey
                recognizeIdCard(file, true)
            }

            R.id.flUploadIdCard2 -> {
                agentProfile.legalPersonIdcardBackUrl = objectKey
                recognizeIdCard(file, false)
            }
        }
    }

    /**
     * Makes child 1 (the preview) and child 2 of the current slot visible. With fromObjKey true it
     * loads the stored key as an image source for display only. With false it loads the local
     * file, then saves the key and runs recognition.
     */
    private fun showUploadedImage(
        file: File, objectKey: String, fromObjKey: Boolean = false
    ) {
        if (fromObjKey && objectKey.isEmpty()) {
            return
        }
        val ivUploadIdCard =
            findViewById<FrameLayout>(currentUploadViewId).getChildAt(1) as ImageView
        findViewById<FrameLayout>(currentUploadViewId).getChildAt(1).visibility = View.VISIBLE

        findViewById<FrameLayout>(currentUploadViewId).getChildAt(2).visibility = View.VISIBLE
        if (!fromObjKey) {
            Glide.with(this)
                .load(file)  // 直接加载图片文件
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2f))))
                .into(ivUploadIdCard)  // 显示到 ImageView
            saveUploadedUrl(file, objectKey)
            updateNextButtonState()
        } else {
            Glide.with(this)
                .load(objectKey)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2f))))
                .into(ivUploadIdCard)
            updateNextButtonState()
        }
    }

    /**
     * Shows the source picker for one slot and passes the slot id on to takePhoto or
     * pickImageFromGallery.
     */
    private fun showPhotoSourcePopup(@IdRes id: Int) {
        QuickPopupBuilder.with(this).contentView(R.layout.dialog_upload_photo_source)
            .config(QuickPopupConfig().withBottomDialogConfig().withClick(R.id.tvCancel, {
                // 取消
            }, true).withClick(R.id.btnCamera, {
                takePhoto(id)
            }, true).withClick(R.id.tvAlbum, {
                pickImageFromGallery(id)
            }, true)).show()
    }

    /**
     * Creates the target file and hands it to the camera through a FileProvider URI with read
     * permission. The path is kept in photoPath because onActivityResult reads the capture from
     * that file, not from the result intent. Request code 0 marks camera results.
     */
    private fun takePhoto(@IdRes id: Int) {
        currentUploadViewId = id
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            val file = createAvatarImageFile()
            val uri = FileProvider.getUriForFile(
                this, "${AppUtils.getAppPackageName()}.fileprovider", file
            )
            photoPath = file.absolutePath
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ActivityUtils.startActivityForResult(
                this, intent, 0
            )
        } else {
            // After the grant it calls itself again with the stored slot, so the permission check
            // runs again before the camera opens.
            PermissionUtils.permission("CAMERA").let { requestBuilder ->
                requestBuilder.callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        takePhoto(currentUploadViewId)
                    }

                    override fun onDenied() {
                        ToastUtils.showShort("请授予拍照权限")
                    }


                })
                requestBuilder.request()
            }

        }

    }

    // 上传图片
    private fun uploadAvatar(file: File) {
        // Asks the API for a signed upload URL for the file's extension under "profile-image",
        // then sends the raw bytes as application/octet-stream to that URL. Only after the upload
        // call returns does showUploadedImage record the object key, so a step that throws earlier
        // leaves the slot's image and key unchanged.
        launchRequest({
            showProgressDialog()
            // 1. 获取签名URL
            val getSignedUrlApiService =
                getApiService()
            // The extension is taken without its dot; for example, "a.jpg" gives "jpg".
            val fileType = FileUtils.getFileExtension(file);
            val uploadUrlRequest = UploadUrlRequestBean("profile-image", fileType)
            val uploadUrlResult =
                getSignedUrlApiService.getSignedUploadUrl(uploadUrlRequest).apiData()
            // 2. 上传文件
            val requestBody = RequestBody.create(
                ("application/octet-stream").toMediaTypeOrNull(), file
            )
            val aliUploadApiService = getUploadApiService()
            aliUploadApiService.uploadFile(
                uploadUrlResult.uploadUrl, requestBody
            ) // 调用实例方法
            showUploadedImage(file, uploadUrlResult.objectKey)
            ToastUtils.showShort("上传成功！")
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
        }
        )
    }

    // 处理相机和相册回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Camera result: the capture was written to photoPath. A cancelled or failed capture is
        // not RESULT_OK and uploads nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && photoPath.isNotEmpty()) {
            val file = File(photoPath)
            if (file.exists()) uploadAvatar(file)
        }
        // Gallery result: the returned URI is turned into a file, and its path is kept in
        // photoPath. A URI that yields no file uploads nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            UriUtils.uri2File(data.data)?.also {
                photoPath = it.absolutePath
                if (it.exists()) uploadAvatar(it)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // The slot and the capture path outlive a recreation while the camera or gallery is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_upload_view_id", currentUploadViewId)
        outState.putString("photo_path", photoPath)
    }

    // Runs after initData, which points currentUploadViewId at each slot in turn.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        currentUploadViewId = savedInstanceState.getInt("current_upload_view_id")
        photoPath = savedInstanceState.getString("photo_path", "")
    }

}
