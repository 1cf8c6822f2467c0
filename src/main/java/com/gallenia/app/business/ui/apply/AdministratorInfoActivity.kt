/*
 * Collects the administrator's name, ID number, ID card photos and ID validity for an application
 * profile, then runs a face-based real-name check and saves the profile. Field watchers copy every
 * edit into the agentProfile bean and recompute whether the next-step button is enabled. Each
 * photo slot goes through a source popup, then the camera or gallery, then an upload to a signed
 * URL, then display and OCR, and the OCR can refill the text fields and so the bean. The shared
 * photoSlotId decides which card side a photo belongs to, so it must be set before each capture,
 * pick or displayPhoto call. Submitting chains certifyInit, on-device verification, certifyQuery
 * and saveAgentProfile, then closes the application screens.
 */
package com.gallenia.app.business.ui.apply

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
import androidx.core.content.FileProvider
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMFacadeBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.CertifyInitRequestBean
import com.gallenia.app.business.bean.CertifyQueryRequestBean
import com.gallenia.app.business.bean.ManagerIdcardExtra
import com.gallenia.app.business.bean.SaveAgentProfileRequestBean
import com.gallenia.app.business.bean.UploadUrlRequestBean
import com.gallenia.app.business.common.api.RetrofitClient
import com.gallenia.app.business.common.base.BaseActivity
import com.gallenia.app.business.ui.browser.BrowserActivity
import com.gallenia.app.business.ui.dialog.DutyTimeDialog
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLTextView
import app.agent.cache.AgentProfileStore
import app.ocr.IdCardRecognizer
import app.popup.ext.getApiService
import app.popup.ext.getUploadApiService
import app.popup.ext.launchRequest
import app.popup.ext.withBottomDialogConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Expects an extras bundle; its profile bean is both the initial form content and the object that
 * is finally saved.
 */
class AdministratorInfoActivity : BaseActivity() {

    /**
     * Edited in place: the watchers and the upload handlers write into it, and uploadAgentProfile
     * sends this same instance.
     */
    private lateinit var agentProfile: SaveAgentProfileRequestBean
    /**
     * Id of the upload frame the next photo result is meant for; 0 until initData sets it.
     * displayPhoto and onPhotoUploaded both read it instead of taking the slot as a parameter.
     */
    private var photoSlotId = 0
    /**
     * Absolute path of the last captured or picked image; the camera result carries no data, so
     * onActivityResult reopens the file from here.
     */
    var photoPath = ""
    /**
     * In the shown code it only chooses the toolbar title.
     */
    var isModify = false

    override fun getLayoutId(): Int {
        return R.layout.activity_administrator_info
    }

    override fun initExtras(bundle: Bundle?) {
        super.initExtras(bundle)

        intent.extras?.let {
            isModify = it.getBoolean("extra_is_modify", false)
            // A missing parcel falls back to an empty bean, so later reads see that bean's default
            // fields.
            agentProfile = it.getParcelable<SaveAgentProfileRequestBean>("extra_agent_profile") ?: SaveAgentProfileRequestBean()
        }
    }

    override fun initListener() {
        super.initListener()

        // Setting text in code, in initData or after OCR, also runs these watchers, so the bean
        // follows whatever the fields show.
        findViewById<EditText>(R.id.etMangerName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                agentProfile.managerName = s.toString()
                updateNextStepState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The raw text is copied with no format check; the only test is the length rule in
        // updateNextStepState.
        findViewById<EditText>(R.id.etMangerIDCard).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                agentProfile.managerIdcard = s.toString()
                updateNextStepState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Both slots share one handler; the frame's own id is passed on and later becomes
        // photoSlotId.
        findViewById<BLFrameLayout>(R.id.flUploadIdCard1).setOnClickListener {
            showPhotoSourcePopup(it.id)
        }
        findViewById<BLFrameLayout>(R.id.flUploadIdCard2).setOnClickListener {
            showPhotoSourcePopup(it.id)
        }

        findViewById<LinearLayout>(R.id.llManagerIdCardTime).setOnClickListener {
            var optionText = findViewById<TextView>(R.id.tvManagerIdTime).text.toString()
            // The dialog gets the current text so it can show the existing choice. Option 0 shows
            // the date row. The text set afterwards also fires the tvManagerIdTime watcher, which
            // sets the row visibility again from whether the text is "永久".
            DutyTimeDialog(this, optionText) { option, selectText ->
                findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).visibility = if (option == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvManagerIdTime).text = selectText
            }.showPopupWindow()
        }

        // Opens a date wheel preset to the date currently shown; the chosen date is written back
        // as yyyy-MM-dd, which the period watcher then stores as the year.
        findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).setOnClickListener {
            var mTimePicker = TimePickerBuilder(this,
                OnTimeSelectListener { date: Date?, v: View? ->
                    findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).text = TimeUtils.getSafeDateFormat("yyyy-MM-dd").format(date)
                })
            // An empty or unparsable field throws here and is ignored, which leaves the picker on
            // its default date; for example, "2030-05-01" parses and presets 1 May 2030.
            try {
                var date = TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                    .parse(findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).text.toString())
                val calendar = Calendar.getInstance()
                calendar.setTime(date)
                mTimePicker.setDate(calendar)
            } catch (ex: Exception) {
            }
            mTimePicker.setTitleText("有效期至")
            mTimePicker.setTitleColor(ColorUtils.getColor(R.color.color_text))
            mTimePicker.setTextColorCenter(ColorUtils.getColor(R.color.color_text))
            mTimePicker.setTextColorOut(ColorUtils.getColor(R.color.color_text_grey))
            mTimePicker.setBgColor(ColorUtils.getColor(R.color.color_accent))
            mTimePicker.setDividerColor(ColorUtils.getColor(R.color.color_accent))
            val pickerView = mTimePicker.build()
            pickerView.show()
        }

        findViewById<TextView>(R.id.tvManagerIdTime).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the exact text "永久" hides the date row; any other type, including an empty
                // one, shows it.
                findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).visibility = if (s.toString() == "永久") View.GONE else View.VISIBLE
                // Creates the extra on first use, so a type can be stored before any date has been
                // chosen.
                if (agentProfile.managerIdcardExtra != null) {
                    agentProfile.managerIdcardExtra!!.type = s.toString()
                } else {
                    agentProfile.managerIdcardExtra = ManagerIdcardExtra(s.toString())
                }
                updateNextStepState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Reads the row visibility that the type watcher sets, so when both fields change together
        // the type must be set first.
        findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The year is kept only while the date row is visible; otherwise an existing
                // extra has its year cleared.
                if (findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).visibility == View.VISIBLE) {
                    if (agentProfile.managerIdcardExtra != null) {
                        agentProfile.managerIdcardExtra!!.year = s.toString()
                    } else {
                        agentProfile.managerIdcardExtra = ManagerIdcardExtra(year = s.toString())
                    }
                } else {
                    if (agentProfile.managerIdcardExtra != null) {
                        agentProfile.managerIdcardExtra!!.year = ""
                    } else {
                        agentProfile.managerIdcardExtra = ManagerIdcardExtra(year = s.toString())
                    }
                }
                updateNextStepState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Reads the bean, not the fields; the watchers have already copied the text there.
        findViewById<BLTextView>(R.id.tvNextStep).setOnClickListener {
            certRealName(agentProfile.managerName, agentProfile.managerIdcard)
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        if (isModify) {
            initToolbar("修改管理人信息")
        } else {
            initToolbar("填写管理人信息")
        }

        // Builds the agreement line with a clickable span in the accent colour that opens the
        // agreement page without requiring login.
        SpanUtils.with(findViewById<TextView>(R.id.tvProtocol))
            .append("我同意")
            .append("星河平台合作协议")
            .setClickSpan(ColorUtils.getColor(R.color.color_accent), false, View.OnClickListener {
                BrowserActivity.openPage("https://webview.partner-platform.example/cooperate.html", needLogin = false)
            }).create()

        // displayPhoto targets photoSlotId, so the slot is switched before each call. With
        // fromNetwork set, an empty stored URL returns early and the slot stays blank.
        agentProfile.let { agentProfile ->
            photoSlotId = R.id.flUploadIdCard1
            displayPhoto(File(""), agentProfile.managerIdcardFrontUrl, true)
        }


        // Leaves photoSlotId pointing at the back slot once initData finishes.
        agentProfile.let { agentProfile ->
            photoSlotId = R.id.flUploadIdCard2
            displayPhoto(File(""), agentProfile.managerIdcardBackUrl, true)
        }

        // These setText calls fire the watchers above, which write the same values back and
        // refresh the button.
        findViewById<EditText>(R.id.etMangerName).setText(agentProfile.managerName)
        findViewById<EditText>(R.id.etMangerIDCard).setText(agentProfile.managerIdcard)
        // The type is set before the date, so the date watcher sees the row visibility that
        // matches the stored type.
        findViewById<TextView>(R.id.tvManagerIdTime).text = agentProfile.managerIdcardExtra?.type ?: ""
        findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).text = agentProfile.managerIdcardExtra?.year ?: ""
    }

    /**
     * The meta info from ZIMFacade and the Android ID go to certifyInit, whose certifyId drives
     * the on-device face check. Only response code 1000 continues to queryCertRealnameResult; any
     * other result closes the dialog and shows a failure toast. The progress dialog opened here
     * stays up through the query and the save, and the step that ends the chain closes it.
     */
    private fun certRealName(realName: String, idCardNum: String) {

        launchRequest({
            showProgressDialog();
            //用户认证
            ZIMFacade.install(this)
            val metaInfo: String = ZIMFacade.getMetaInfos(this)
            val result = RetrofitClient.apiService.certifyInit(
                CertifyInitRequestBean(
                    realName,
                    idCardNum,
                    metaInfo,
                    DeviceUtils.getAndroidID()
                )
            ).apiData()
            ZIMFacadeBuilder.create(this)
                .verify(result.certifyId, true) { response -> //回调中通过response中的code来判断认证是否通过，code为1000表示认证通过。
                    if (response != null && 1000 == response.code) {
                        //调用您的服务端，查询一次认证结果。
                        queryCertRealnameResult(result.certifyId)
                    } else {
                        dismissProgressDialog()
                        ToastUtils.showShort("认证失败")
                    }
                    true
                }
        }, {
            // Second block: closes the dialog opened above when the request block fails, for
            // example in certifyInit.
            dismissProgressDialog()
        })


    }

    /**
     * certifyId is stored on the bean only after the query returns, and the save then runs in the
     * same block, so an exception from the save also reaches the failure toast below.
     */
    private fun queryCertRealnameResult(certifyId: String) {
        launchRequest({
            // A query that reports no pass throws, and nothing is saved.
            RetrofitClient.apiService.certifyQuery(CertifyQueryRequestBean(certifyId)).apiData()
            agentProfile.certifyId = certifyId
            uploadAgentProfile()
        }, {
            ToastUtils.showShort("认证失败")
            dismissProgressDialog()
        })
    }

    /**
     * Enables the button only when all of these hold: both card images are shown (child 1 of each
     * frame, made visible by displayPhoto), the name is non-empty, the ID number has more than
     * five characters, a type is chosen, and either the type is "永久" or a date is set. For
     * example, type "固定有效期限" with an empty date leaves it disabled, while "永久" with an empty date
     * enables it.
     */
    private fun updateNextStepState() {
        var enable: Boolean = findViewById<BLFrameLayout>(R.id.flUploadIdCard1).getChildAt(1).visibility == View.VISIBLE
                && findViewById<BLFrameLayout>(R.id.flUploadIdCard2).getChildAt(1).visibility == View.VISIBLE
                && findViewById<EditText>(R.id.etMangerName).text.length > 0
                && findViewById<EditText>(R.id.etMangerIDCard).text.length > 5
                && findViewById<TextView>(R.id.tvManagerIdTime).text.length > 0
                && (findViewById<TextView>(R.id.tvManagerIdTime).text.toString() == "永久"
                || (findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).text.length > 0))
        findViewById<BLTextView>(R.id.tvNextStep).isEnabled = enable
    }

    /**
     * Creates an empty jpg under the avatar folder of the external cache dir, named from the
     * current time down to seconds; the camera writes into it through the FileProvider URI.
     */
    private fun createAvatarFile(): File {
        var path = "${externalCacheDir?.absolutePath}/avatar"
        var fileName = "avatar_${TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy_MM_dd_HH_mm_ss"))}.jpg"
        var file = File(path, fileName)
        val parentFile = file.parentFile
        if (parentFile != null) {
            if (!parentFile.mkdirs()) {
                parentFile.mkdirs()
            }
        }
        // createNewFile runs only when the file is absent, so an existing file is reused as is.
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * Records the slot first, so the permission callback and onActivityResult both see it. Request
     * code 1 marks a gallery result in onActivityResult.
     */
    private fun pickFromGallery(slot: Int) {
        photoSlotId = slot
        when {
            // 已授权
            PermissionUtils.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE) -> {
                val intent = Intent()
                intent.action = Intent.ACTION_PICK
                intent.type = "image/*"
                ActivityUtils.startActivityForResult(this, intent, 1)
            }

            else -> {
                // 申请授权
                PermissionUtils.permission("STORAGE")
                    .callback(object : PermissionUtils.SimpleCallback {
                        // Retries with the stored slot now that access is granted; the grant check
                        // above then passes.
                        override fun onGranted() {
                            pickFromGallery(photoSlotId)
                        }

                        override fun onDenied() {
                            ToastUtils.showShort("请授予拍照权限")
                        }
                    })
                    .request()
            }

        }
    }

    /**
     * Request code 0 marks a camera result. The image is written to photoFile through a
     * FileProvider URI whose authority is the package name plus ".fileprovider", so a provider
     * with that authority must be declared.
     */
    private fun captureFromCamera(slot: Int) {
        photoSlotId = slot
        when {
            // 已授权
            PermissionUtils.isGranted(android.Manifest.permission.CAMERA) -> {
                var photoFile = createAvatarFile()
                var uri = FileProvider
                    .getUriForFile(this@AdministratorInfoActivity, "${AppUtils.getAppPackageName()}.fileprovider", photoFile)
                // Kept because the capture result carries no image; onActivityResult reopens the
                // file from this path.
                photoPath = photoFile.absolutePath
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                ActivityUtils.startActivityForResult(this@AdministratorInfoActivity, intent, 0)
            }

            else -> {
                // 申请授权
                PermissionUtils.permission("CAMERA")
                    .callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            captureFromCamera(photoSlotId)
                        }

                        override fun onDenied() {
                            ToastUtils.showShort("请授予拍照权限")
                        }
                    })
                    .request()
            }

        }
    }

    /**
     * Camera results (0) use the stored path; gallery results (1) turn the returned URI into a
     * file and record its path. A cancelled result, a null URI or a missing file uploads nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0 && resultCode == RESULT_OK && photoPath.length > 0) {
            var file = File(photoPath)
            if (file.exists()) {
                uploadAvatar(file);
            }
        }
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            data.data?.let { uri ->
                UriUtils.uri2File(uri)?.let { file ->
                    photoPath = file.absolutePath;
                    if (file.exists()) {
                        uploadAvatar(file);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // The slot and the capture path outlive a recreation while the camera or gallery is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("photo_slot_id", photoSlotId)
        outState.putString("photo_path", photoPath)
    }

    // Runs after initData, which points photoSlotId at each slot in turn.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        photoSlotId = savedInstanceState.getInt("photo_slot_id")
        photoPath = savedInstanceState.getString("photo_path", "")
    }

    /**
     * Asks for a signed upload URL for the "profile-image" kind and the file's extension, then
     * sends the raw bytes to it as application/octet-stream. On return it shows the local file
     * with the returned objectKey, and displayPhoto stores the key and starts OCR for the slot in
     * photoSlotId.
     */
    private fun uploadAvatar(file: File) {
        launchRequest({
            showProgressDialog()
            val uploadUrlResult =
                getApiService().getSignedUploadUrl(UploadUrlRequestBean("profile-image", FileUtils.getFileExtension(file))).apiData()
            var requestBody: RequestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
            getUploadApiService().uploadFile(uploadUrlResult.uploadUrl, requestBody)
            displayPhoto(file, uploadUrlResult.objectKey);
            ToastUtils.showShort("上传成功！");
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
        });
    }

    /**
     * Called from queryCertRealnameResult after the certification passes. Once the save returns,
     * it closes the dialog and updates AgentProfileStore. It then finishes the company,
     * legal-person and current screens and opens the success screen.
     */
    suspend fun uploadAgentProfile() {
        getApiService()
            .saveAgentProfile(agentProfile).apiData()
        dismissProgressDialog()
        AgentProfileStore.incrementVisitCount()
        ActivityUtils.finishActivity(CompanyInfoActivity::class.java)
        ActivityUtils.finishActivity(LegalPersonInfoActivity::class.java)
        ActivityUtils.finishActivity(AdministratorInfoActivity::class.java)
        ActivityUtils.startActivity(ApplySuccessActivity::class.java)
    }

    /**
     * Routes the objectKey to the front or back field by the current slot; any other value, such
     * as 0, stores nothing and skips OCR.
     */
    private fun onPhotoUploaded(file: File, objectKey: String) {
        when (photoSlotId) {
            R.id.flUploadIdCard1 -> {
                agentProfile.managerIdcardFrontUrl = objectKey
                recognizeIdCard(file, true)
            }

            R.id.flUploadIdCard2 -> {
                agentProfile.managerIdcardBackUrl = objectKey
                recognizeIdCard(file, false)
            }
        }
    }

    /**
     * Sends the image to IdCardRecognizer and reads words_result from its JSON. The front fills
     * the name and ID number; the back sets the validity type and date. A missing key or a bad
     * date throws inside the try and leaves the fields as they were, and recognizer errors are
     * ignored.
     */
    private fun recognizeIdCard(file: File, front: Boolean) {
        IdCardRecognizer.recognize(this, if (front) "front" else "back", file.absolutePath, object : IdCardRecognizer.Callback {
            override fun onResult(result: String) {
                try {
                    var json = JsonParser().parse(result)
                    with(json.asJsonObject.getAsJsonObject("words_result")) {
                        if (front) {
                            // setText fires the field watchers, so the recognised values also land
                            // in the bean and refresh the button.
                            findViewById<EditText>(R.id.etMangerName).setText(getAsJsonObject("姓名").get("words").asString)
                            findViewById<EditText>(R.id.etMangerIDCard).setText(getAsJsonObject("公民身份号码").get("words").asString)
                        } else {
                            var expiry = getAsJsonObject("失效日期").get("words").asString
                            if (expiry == "长期") {
                                // A "长期" card is the type "永久". Setting this text fires its
                                // watcher, which hides the validity row, as the next line does.
                                findViewById<TextView>(R.id.tvManagerIdTime).text = "永久"
                                findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).visibility = View.GONE
                            } else {
                                // Shown before the date is set, so the period watcher stores the
                                // year instead of clearing it.
                                findViewById<LinearLayout>(R.id.llManagerIdCardValidPeriod).visibility = View.VISIBLE
                                // The card gives yyyyMMdd, for example "20300501", which is shown
                                // as "2030-05-01".
                                val d = TimeUtils.getSafeDateFormat("yyyyMMdd").parse(expiry)
                                findViewById<TextView>(R.id.tvManagerIdTime).text = "固定有效期限"
                                findViewById<TextView>(R.id.tvManagerIdCardValidPeriod).text = TimeUtils.getSafeDateFormat("yyyy-MM-dd").format(d)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onError(error: String) {
            }
        })
    }

    /**
     * With fromNetwork, Glide loads objectKey directly as the image source, and neither the bean
     * nor OCR is touched. Otherwise the local file is shown and onPhotoUploaded records the key.
     * Child 1 of the slot frame is the image, and its visibility is what updateNextStepState
     * counts as an uploaded side; child 2 is revealed along with it.
     */
    fun displayPhoto(file: File, objectKey: String, fromNetwork: Boolean = false) {
        // Returns before touching any view when nothing was stored, so that side still counts as
        // missing.
        if (fromNetwork && objectKey.length == 0) {
            return
        }
        val ivPhoto = findViewById<FrameLayout>(photoSlotId).getChildAt(1) as ImageView
        findViewById<FrameLayout>(photoSlotId).getChildAt(1).visibility = View.VISIBLE
        findViewById<FrameLayout>(photoSlotId).getChildAt(2).visibility = View.VISIBLE
        if (!fromNetwork) {
            Glide.with(this)
                .load(file)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2f))))
                .into(ivPhoto)
            onPhotoUploaded(file, objectKey)
            updateNextStepState()
        } else {
            Glide.with(this)
                .load(objectKey)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2f))))
                .into(ivPhoto)
            updateNextStepState()
        }

    }

    private fun showPhotoSourcePopup(slot: Int) {
        // Bottom popup; each choice passes the slot on to the camera or gallery path.
        QuickPopupBuilder.with(this)
            .contentView(R.layout.dialog_photo_source)
            .config(QuickPopupConfig().withBottomDialogConfig()
                .withClick(R.id.tvCancel, View.OnClickListener { }, true)
                .withClick(R.id.tvCamera, View.OnClickListener { captureFromCamera(slot) }, true)
                .withClick(R.id.tvPhoto, View.OnClickListener { pickFromGallery(slot) }, true)
            ).show()
    }
}
