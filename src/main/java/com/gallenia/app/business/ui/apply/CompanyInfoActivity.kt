/*
 * Collects the company part of an agent profile and passes it on to LegalPersonInfoActivity. Every
 * listener writes into the single agentProfile bean, and updateNextStepEnabled re-checks the form
 * after each change to enable the Next button. When an image slot is tapped, the user takes a
 * photo or picks one, and onActivityResult hands the file to uploadAvatar. uploadAvatar gets a
 * signed URL, uploads the bytes, then calls showUploadedImage to preview the file, store the
 * returned object key and, for the business licence, run OCR to fill the text fields. targetViewId
 * tells all these steps which slot they serve, so it is set before each camera or gallery launch
 * and kept across recreation. In modify mode, initData refills the views from the profile that
 * start copied out of AgentProfileStore.
 */
package com.gallenia.app.business.ui.apply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.gallenia.app.business.R
import com.gallenia.app.business.bean.JsonBean
import com.gallenia.app.business.bean.SaveAgentProfileRequestBean
import com.gallenia.app.business.bean.UploadUrlRequestBean
import com.gallenia.app.business.common.base.BaseActivity
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import app.agent.common.base.kit.cache.AddressParser
import app.agent.common.base.kit.cache.AssetTextReader
import app.agent.cache.AgentProfileStore
import app.popup.ext.getApiService
import app.popup.ext.getUploadApiService
import app.popup.ext.launchRequest
import app.popup.ext.withBottomDialogConfig
import app.agent.common.base.kit.ocr.RecognizeService
import com.blankj.utilcode.util.SizeUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

/**
 * initData reads isModify and agentProfile, which initExtras sets, so initExtras has to run first.
 */
class CompanyInfoActivity : BaseActivity() {
    
    /**
     * Picks the toolbar title and is passed to the next screen unchanged.
     */
    private var isModify: Boolean = false
    /**
     * Absolute path of the file the camera writes to or the gallery file resolved to;
     * onActivityResult reads it for request code 0, so takePhoto sets it before launching the
     * camera.
     */
    private var cameraImagePath: String = ""
    /**
     * View id of the upload slot the current image belongs to; while it is 0,
     * saveImageUrlForTarget stores nothing and recognizeBusinessLicense does nothing.
     */
    private var targetViewId: Int = 0
    /**
     * The one bean every listener writes into; it is replaced by the parcelable extra when one is
     * given, and it is handed to LegalPersonInfoActivity on Next.
     */
    private var agentProfile = SaveAgentProfileRequestBean()

    override fun getLayoutId(): Int = R.layout.activity_company_info

    override fun initExtras(savedInstanceState: Bundle?) {
        super.initExtras(savedInstanceState)
        // With no extras, both fields keep their defaults; with extras but no profile, a fresh
        // bean is used.
        intent.extras?.let {
            isModify = it.getBoolean("extra_is_modify")
            agentProfile = it.getParcelable("extra_agent_profile") ?: SaveAgentProfileRequestBean()
        }
        loadProvinceData()
    }

    override fun initListener() {
        super.initListener()

        findViewById<ImageView>(R.id.ivQuestion).setOnClickListener {
            // A bottom popup that slides in from the bottom and out the same way, with a tvCancel
            // click registered inside it.
            QuickPopupBuilder.with(this@CompanyInfoActivity)
                .contentView(R.layout.dialog_legal_person_tip)
                .config(
                    QuickPopupConfig().gravity(Gravity.BOTTOM)
                        .withShowAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow())
                        .withDismissAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss())
                        .withClick(R.id.tvCancel, {}, true)
                )
                .show()
        }

        // RadioGroup.check in initData also fires this listener, so threeInOne is always rewritten
        // from the radio state, not only on user taps.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Three-in-one: the typed company fields are shown and the separate organization
                // code and tax certificate slots are hidden.
                R.id.rbYes -> {
                    findViewById<BLLinearLayout>(R.id.llCompanyInfo).visibility = View.VISIBLE
                    findViewById<BLLinearLayout>(R.id.llOrganizationCodeCertification).visibility =
                        View.GONE
                    findViewById<BLLinearLayout>(R.id.llTaxRegistrationCertificate).visibility =
                        View.GONE
                    agentProfile.threeInOne = "Y"
                }

                // Not three-in-one: the typed fields are hidden and the two extra certificate
                // slots are shown; updateNextStepEnabled still requires the licence image in both
                // cases.
                R.id.rbNo -> {
                    findViewById<BLLinearLayout>(R.id.llCompanyInfo).visibility = View.GONE
                    findViewById<BLLinearLayout>(R.id.llOrganizationCodeCertification).visibility =
                        View.VISIBLE
                    findViewById<BLLinearLayout>(R.id.llTaxRegistrationCertificate).visibility =
                        View.VISIBLE
                    agentProfile.threeInOne = "N"
                }
            }
            // The required fields differ per choice, so the button state is recomputed.
            updateNextStepEnabled()
        }

        // All three slots share takePhotoFor; the slot's own id is what later routes the result
        // back to it.
        findViewById<BLFrameLayout>(R.id.flUploadBusinessLicense).setOnClickListener { v ->
            takePhotoFor(v.id)
        }
        findViewById<BLFrameLayout>(R.id.flUploadOrganizationCodeCertificate).setOnClickListener { v ->
            takePhotoFor(v.id)
        }
        findViewById<BLFrameLayout>(R.id.flUploadTaxRegistrationCertificate).setOnClickListener { v ->
            takePhotoFor(v.id)
        }

        val corpNameEdit = findViewById<EditText>(R.id.etCompanyName)
        corpNameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The text is stored as is, without trimming, so a field holding only spaces
                // counts as filled.
                agentProfile.companyName = s.toString()
                updateNextStepEnabled()
            }
        })

        val creditCodeEdit = findViewById<EditText>(R.id.etCreditCode)
        creditCodeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                agentProfile.uniformSocialCreditCode = s.toString()
                updateNextStepEnabled()
            }
        })

        findViewById<LinearLayout>(R.id.llCompanyAddress).setOnClickListener {
            showAddressPicker()
        }
        findViewById<TextView>(R.id.tvCompanyAddress).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The address is the picker text followed directly by the typed detail, with no
                // separator; for example, picker text "AB" and detail "C1" give "ABC1". Both
                // watchers rebuild it, so editing either part keeps the whole value current.
                agentProfile.address =
                    findViewById<TextView>(R.id.tvCompanyAddress).text.toString() +
                        findViewById<EditText>(R.id.etCompanyDetailedAddress).text.toString()
                updateNextStepEnabled()
            }
        })
        findViewById<EditText>(R.id.etCompanyDetailedAddress).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                agentProfile.address =
                    findViewById<TextView>(R.id.tvCompanyAddress).text.toString() +
                        findViewById<EditText>(R.id.etCompanyDetailedAddress).text.toString()
                updateNextStepEnabled()
            }
        })

        // No further checks happen here; the button only takes taps once updateNextStepEnabled has
        // enabled it.
        findViewById<BLTextView>(R.id.tvNextStep).setOnClickListener {
            // Uses the same extra keys that initExtras reads.
            ActivityUtils.startActivity(Bundle().apply {
                putBoolean("extra_is_modify", isModify)
                putParcelable("extra_agent_profile", agentProfile)
            }, LegalPersonInfoActivity::class.java)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (isModify) {
            // The title differs between modify mode and first entry.
            initToolbar("修改企业信息")
        } else {
            initToolbar("填写企业信息")
        }
        agentProfile.let {
            // showUploadedImage finds its views through targetViewId, so the field is pointed at
            // each slot before each call.
            targetViewId = R.id.flUploadBusinessLicense
            // The File argument is unused on the URL path; an empty stored URL returns early and
            // leaves the slot hidden, so Next stays disabled until an image is uploaded.
            showUploadedImage(File(""), it.licenseImgUrl, true)
            // Any value other than "Y" takes the rbNo branch.
            if (it.threeInOne == "Y") {
                // Checking the button fires the radio listener, which shows the typed fields and
                // rewrites threeInOne.
                findViewById<RadioGroup>(R.id.radioGroup).check(R.id.rbYes)
                // setText fires the watchers, so the profile fields are rewritten with the same
                // values and the button state is rechecked.
                findViewById<EditText>(R.id.etCompanyName).setText(it.companyName)
                findViewById<EditText>(R.id.etCreditCode).setText(it.uniformSocialCreditCode)
                // The stored address is split again: province, city and county go back to the
                // picker text, and town and village go to the detail field. The two watchers then
                // rebuild agentProfile.address from these parts.
                val areaList = AddressParser.parse(it.address)
                // If the parser finds nothing, both address views stay empty and Next stays
                // disabled in this mode.
                if (areaList.size > 0) {
                    findViewById<TextView>(R.id.tvCompanyAddress).text =
                        areaList[0]?.let { area -> area["province"] + area["city"] + area["county"] }
                    findViewById<EditText>(R.id.etCompanyDetailedAddress).setText(
                        areaList[0]?.let { area -> area["town"] + area["village"] }
                    )
                }
            } else {
                findViewById<RadioGroup>(R.id.radioGroup).check(R.id.rbNo)
                // Both certificate slots are filled in turn, each after moving targetViewId to it,
                // so targetViewId ends on the tax slot.
                targetViewId = R.id.flUploadOrganizationCodeCertificate
                showUploadedImage(File(""), it.organizationImgUrl, true)
                targetViewId = R.id.flUploadTaxRegistrationCertificate
                showUploadedImage(File(""), it.taxImgUrl, true)
            }
        }
    }

    // A visible preview (child 1) means the image for that slot has been set
    private fun updateNextStepEnabled() {
        // With rbYes, the licence image plus all four text values are required; otherwise only the
        // three images count and the typed fields are ignored.
        if (findViewById<RadioButton>(R.id.rbYes).isChecked) {
            findViewById<BLTextView>(R.id.tvNextStep).isEnabled =
                findViewById<BLFrameLayout>(R.id.flUploadBusinessLicense).getChildAt(1).visibility == View.VISIBLE &&
                    findViewById<EditText>(R.id.etCompanyName).text.toString().isNotEmpty() &&
                    findViewById<EditText>(R.id.etCreditCode).text.toString().isNotEmpty() &&
                    findViewById<TextView>(R.id.tvCompanyAddress).text.toString().isNotEmpty() &&
                    findViewById<EditText>(R.id.etCompanyDetailedAddress).text.toString().isNotEmpty()
        } else {
            findViewById<BLTextView>(R.id.tvNextStep).isEnabled =
                findViewById<BLFrameLayout>(R.id.flUploadBusinessLicense).getChildAt(1).visibility == View.VISIBLE &&
                    findViewById<BLFrameLayout>(R.id.flUploadOrganizationCodeCertificate).getChildAt(
                        1
                    ).visibility == View.VISIBLE &&
                    findViewById<BLFrameLayout>(R.id.flUploadTaxRegistrationCertificate).getChildAt(1).visibility == View.VISIBLE
        }
    }

    private fun pickImageFromGalleryFor(viewId: Int) {
        targetViewId = viewId
        // When permission is granted, an OPEN_DOCUMENT picker limited to images is launched with
        // request code 1, which onActivityResult treats as the gallery case.
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val intent = Intent()
            intent.action = "android.intent.action.OPEN_DOCUMENT"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            ActivityUtils.startActivityForResult(this@CompanyInfoActivity, intent, 1)
        } else {
            // On grant, the method runs again for the slot already stored in targetViewId; on
            // denial, a short toast is shown and nothing is launched.
            val requestBuilder = PermissionUtils.permission("STORAGE")
            requestBuilder.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    pickImageFromGalleryFor(targetViewId)
                }

                override fun onDenied() {
                    ToastUtils.showShort("请授予拍照权限")
                }
            })
            requestBuilder.request()
        }
    }

    private fun recognizeBusinessLicense(file: File) {
        // OCR runs only for the business licence slot; images for the other two slots are uploaded
        // and previewed but never read.
        when (targetViewId) {
            R.id.flUploadBusinessLicense -> {
                RecognizeService.recBusinessLicense(this@CompanyInfoActivity, file.absolutePath, object : RecognizeService.ServiceListener {
                    override fun onResult(result: String) {
                        // The result is parsed as JSON whose words_result object holds one entry
                        // per licence field, each with its text under words. The keys read are the
                        // unit name, the social credit code and the address labels.
                        val jsonObject = JsonParser().parse(result)
                        // A field that the licence did not give leaves what the user typed there.
                        val wordsResult = jsonObject.asJsonObject.getAsJsonObject("words_result") ?: return
                        // Writing the EditTexts fires their watchers, so the recognised values
                        // reach agentProfile and the button state without extra code.
                        wordsResult.get("单位名称")?.asJsonObject?.get("words")?.asString?.let { findViewById<EditText>(R.id.etCompanyName).setText(it) }
                        wordsResult.get("社会信用代码")?.asJsonObject?.get("words")?.asString?.let { findViewById<EditText>(R.id.etCreditCode).setText(it) }
                        // A missing address entry gives an empty list through orEmpty, so the
                        // address views are left as they were.
                        val areaList = wordsResult.get("地址")?.asJsonObject?.get("words")?.asString?.let { AddressParser.parse(it) }.orEmpty()
                        if (areaList.size > 0) {
                            // Only the first parsed entry is used, split the same way as in
                            // initData.
                            findViewById<TextView>(R.id.tvCompanyAddress).text =
                                areaList[0]?.let { area -> area["province"] + area["city"] + area["county"] }
                            findViewById<EditText>(R.id.etCompanyDetailedAddress).setText(
                                areaList[0]?.let { area -> area["town"] + area["village"] }
                            )
                        }
                    }

                    override fun onError(error: String) {
                    }
                })
            }
        }
    }

    private fun createCameraImageFile(): File {
        // The file sits in an avatar folder of the external cache, named by the current time to
        // the second, so two photos taken within one second get the same name and, because of the
        // exists check below, the same file.
        val imageFile =
            File("${externalCacheDir?.absolutePath}/avatar", "avatar_${TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy_MM_dd_HH_mm_ss"))}.jpg")
        // mkdirs also returns false when the folder already exists, so the repeated call does
        // nothing then.
        imageFile.parentFile?.let { if (!it.mkdirs()) it.mkdirs() }
        // The camera app writes into this pre-created file through the FileProvider URI.
        if (!imageFile.exists()) imageFile.createNewFile()
        return imageFile
    }

    /**
     * Provinces as parsed from province.json; options2Items and options3Items are index-aligned
     * with this list.
     */
    private var options1Items: List<JsonBean> = ArrayList()
    private val options2Items: ArrayList<ArrayList<String>> = arrayListOf()
    private val options3Items: ArrayList<ArrayList<ArrayList<String>>> = arrayListOf()

    /**
     * Builds the picker data as parallel lists. options2Items[i] holds the city names of province
     * i, and options3Items[i][j] holds the areas of city j in province i. This runs from
     * initExtras so the data is ready before the picker opens.
     */
    private fun loadProvinceData() {
        val provinceJson = AssetTextReader().read(this, "province.json")
        val jsonBean: List<JsonBean> = GsonUtils.getGson().fromJson(provinceJson, object : TypeToken<List<JsonBean>>() {}.type)
        options1Items = jsonBean

        val size1 = options1Items.size
        for (i in 0 until size1) {
            // These locals shadow the fields of the same name, which is why the appends below
            // qualify the fields with this@CompanyInfoActivity.
            val options2Items = arrayListOf<String>()
            val options3Items = arrayListOf<ArrayList<String>>()
            val provinceItem = options1Items[i]
            val size2 = provinceItem.cityList.size
            for (j in 0 until size2) {
                val cityItem = provinceItem.cityList[j]
                options2Items.add(cityItem.name)
                val areas = arrayListOf<String>()
                // Each city's areas are copied into a new list, so the picker lists share no list
                // with the parsed beans.
                areas.addAll(cityItem.area)
                options3Items.add(areas)
            }
            // For a province with two cities, options2Items gains one list of two names and
            // options3Items gains one list of two area lists, keeping index i aligned with
            // options1Items[i].
            this@CompanyInfoActivity.options2Items.add(options2Items)
            this@CompanyInfoActivity.options3Items.add(options3Items)
        }
    }

    /**
     * 保存图片 URL 到对应的对象中
     * @param imageUrl 图片 URL
     */
    private fun saveImageUrlForTarget(imageUrl: String) {
        // Routes the uploaded object key into the profile field of the current slot; any other id
        // stores nothing.
        when (targetViewId) {
            R.id.flUploadBusinessLicense -> agentProfile.licenseImgUrl = imageUrl
            R.id.flUploadOrganizationCodeCertificate -> agentProfile.organizationImgUrl = imageUrl
            R.id.flUploadTaxRegistrationCertificate -> agentProfile.taxImgUrl = imageUrl
        }
    }

    private fun showUploadedImage(file: File, url: String, isUrl: Boolean = false) {
        // The URL path is used by initData for stored images; an empty URL leaves the slot hidden,
        // which updateNextStepEnabled reads as a missing image.
        if (isUrl && url.isEmpty()) return
        // Child 1 of the slot must be an ImageView or the cast fails; child 2 is made visible
        // alongside it.
        val imageView = findViewById<FrameLayout>(targetViewId).getChildAt(1).apply { visibility = View.VISIBLE } as ImageView
        findViewById<FrameLayout>(targetViewId).getChildAt(2).visibility = View.VISIBLE
        // The file path comes from uploadAvatar after an upload: the local file is previewed, url
        // is the server object key saved into the profile, and OCR may fill the text fields. All
        // three steps read targetViewId, so it must still name the chosen slot.
        if (!isUrl) {
            Glide.with(this).load(file)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2.0f))))
                .into(imageView)
            saveImageUrlForTarget(url)
            recognizeBusinessLicense(file)
            updateNextStepEnabled()
        } else {
            // Stored images are loaded from their URL and neither trigger OCR nor rewrite the
            // profile.
            Glide.with(this).load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(2.0f))))
                .into(imageView)
            updateNextStepEnabled()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 is the camera launched by takePhoto; the photo is read from
        // cameraImagePath because the capture intent was told to write to that file.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 拍照类型
            if (cameraImagePath.isNotEmpty()) {
                val imageFile = File(cameraImagePath)
                if (imageFile.exists()) {
                    uploadAvatar(imageFile)
                }
            }
        }
        // Request code 1 is the gallery picker: the chosen URI is turned into a file, its path is
        // also kept in cameraImagePath, and the file is uploaded only if it exists.
        if (requestCode == 1) {
            // 相册类型 (SAF)
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri: Uri? = data.data
                val filePath = UriUtils.uri2File(uri)
                filePath?.let {
                    cameraImagePath = it.absolutePath
                    if (it.exists()) {
                        uploadAvatar(it)
                    }
                }
            }
        }
        // super still receives every result, including those for codes 0 and 1.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // The slot and the camera path outlive a recreation while the camera or gallery is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("target_view_id", targetViewId)
        outState.putString("camera_image_path", cameraImagePath)
    }

    // Runs after initData, which points targetViewId at each slot in turn.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The saved slot replaces the one initData left behind, so a result that arrives after
        // recreation still lands in the slot the user chose.
        targetViewId = savedInstanceState.getInt("target_view_id")
        cameraImagePath = savedInstanceState.getString("camera_image_path", "")
    }

    private fun showAddressPicker() {
        val pvOptions = OptionsPickerBuilder(this@CompanyInfoActivity, OnOptionsSelectListener { options1, options2, options3, v ->
            val opt1tx = if (options1Items.size > 0) options1Items[options1].getPickerViewText() else ""
            val opt2tx = if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][options2] else ""
            // The guard checks options2Items.size, which equals options3Items.size because
            // loadProvinceData appends to both once per province.
            val opt3tx = if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][options2].size > 0) options3Items[options1][options2][options3] else ""
            // The province is left out when it repeats the city name
            val tx = StringBuilder()
                .append(if (opt1tx != opt2tx) opt1tx else "")
                .append(opt2tx)
                .append(opt3tx)
            // Setting this text fires the address watcher, which rebuilds agentProfile.address;
            // for example, province "P", city "P" and area "Q" show as "PQ".
            findViewById<TextView>(R.id.tvCompanyAddress).text = tx.toString()
        }).apply {
            setTitleText("城市选择")
            setDividerColor(ColorUtils.getColor(R.color.black))
            setTextColorCenter(ColorUtils.getColor(R.color.black))
            setSubmitColor(ColorUtils.getColor(R.color.main_color))
            setCancelColor(ColorUtils.getColor(R.color.main_color))
            setContentTextSize(20)
        }.build<Any>()
        // The String lists are cast unchecked to the picker's generic item types.
        pvOptions.setPicker(options1Items, options2Items as List<MutableList<Any?>?>?, options3Items as List<MutableList<MutableList<Any?>?>?>?)
        pvOptions.show()
    }

    private fun takePhotoFor(viewId: Int) {
        // Offers camera or gallery for the tapped slot; both paths store viewId in targetViewId
        // before launching.
        val bottomDialog = QuickPopupBuilder.with(this)
            .contentView(R.layout.dialog_bottom_menu)
            .config(
                QuickPopupConfig().withBottomDialogConfig()
                    .withClick(R.id.tvCancel, {}, true)
                    .withClick(R.id.tvTakePhoto, {
                        takePhoto(viewId)
                    }, true)
                    .withClick(R.id.tvSelectFromGallery, {
                        pickImageFromGalleryFor(viewId)
                    }, true)
            )
        bottomDialog.show()
    }

    private fun takePhoto(viewId: Int) {
        targetViewId = viewId
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            // The output file is created and its path saved before the camera starts, because
            // onActivityResult finds the photo only through cameraImagePath.
            val imageFile = createCameraImageFile()
            val imageUri = FileProvider.getUriForFile(
                this,
                AppUtils.getAppPackageName() + ".fileprovider",
                imageFile
            )
            cameraImagePath = imageFile.absolutePath
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // The camera app is granted read permission on the URI along with the output location.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            ActivityUtils.startActivityForResult(this@CompanyInfoActivity, intent, 0)
        } else {
            // On grant, the method runs again for the slot stored in targetViewId; on denial, a
            // short toast is shown.
            val requestBuilder = PermissionUtils.permission("CAMERA")
            requestBuilder.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    takePhoto(targetViewId)
                }

                override fun onDenied() {
                    ToastUtils.showShort("请授予拍照权限")
                }
            })
            requestBuilder.request()
        }
    }

    fun uploadAvatar(imageFile: File) {
        // The first block runs the upload steps in order. The second closes the progress dialog,
        // since the first block's own dismiss is skipped once any step throws.
        launchRequest({
            showProgressDialog()
            // A signed upload URL and an object key are requested for a profile image with the
            // file's extension.
            val uploadResult =
                getApiService().getSignedUploadUrl(
                    (UploadUrlRequestBean(
                        "profile-image",
                        FileUtils.getFileExtension(imageFile)
                    ))
                ).apiData()
            // The raw file bytes are sent as application/octet-stream to the signed URL.
            val requestBody =
                RequestBody.create(
                    "application/octet-stream".toMediaTypeOrNull(),
                    imageFile
                )

            getUploadApiService().uploadFile(uploadResult.uploadUrl, requestBody)
            // The object key, not the upload URL, is what showUploadedImage stores in the profile.
            showUploadedImage(imageFile, uploadResult.objectKey)
            ToastUtils.showShort("上传成功！")
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
        })
    }

    companion object {
        /**
         * A profile extra is added only in modify mode with a profile in AgentProfileStore. It
         * copies the company, legal person and manager fields so later screens get them too;
         * otherwise the activity starts from an empty bean.
         */
        fun start(isModify: Boolean) {
            ActivityUtils.startActivity(Bundle().apply {
                putBoolean("extra_is_modify", isModify)
                val agentProfile = AgentProfileStore.profile
                agentProfile?.let {
                    if (isModify) {
                        putParcelable("extra_agent_profile", SaveAgentProfileRequestBean(
                            threeInOne = it.company.threeInOne,
                            licenseImgUrl = it.company.licenseImgUrl,
                            organizationImgUrl = it.company.organizationImgUrl,
                            taxImgUrl = it.company.taxImgUrl,
                            companyName = it.company.companyName,
                            uniformSocialCreditCode = it.company.uniformSocialCreditCode,
                            address = it.company.address,
                            legalPersonIdcardFrontUrl = it.legalPerson.legalPersonIdcardFrontUrl,
                            legalPersonIdcardBackUrl = it.legalPerson.legalPersonIdcardBackUrl,
                            legalPersonName = it.legalPerson.legalPersonName,
                            legalPersonIdcard = it.legalPerson.legalPersonIdcard,
                            legalPersonPhone = it.legalPerson.legalPersonPhone,
                            legalPersonIdcardExtra = it.legalPerson.legalPersonIdcardExtra,
                            managerIdcardFrontUrl = it.manager.managerIdcardFrontUrl,
                            managerIdcardBackUrl = it.manager.managerIdcardBackUrl,
                            managerIdcard = it.manager.managerIdcard,
                            managerName = it.manager.managerName,
                            managerIdcardExtra = it.manager.managerIdcardExtra,
                        ))
                    }
                }
            }, CompanyInfoActivity::class.java)
        }
    }

}
