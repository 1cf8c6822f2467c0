/*
 * Drives the agent application through the company, legal person and administrator screens and the
 * success page, with real requests to the backend. Photos go in through givePhoto, and pickers are
 * set by wheel index. Each screen's next step is checked through the intent it starts, whose
 * extra_agent_profile parcel carries the fields gathered so far. Modify mode opens through
 * CompanyInfoActivity.start(true) once the store holds a fetched profile, and ZIMFacade.nextCode
 * sets the face check's outcome before the final step.
 */
package com.gallenia.app.business

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Parcel
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.agent.cache.AgentProfileStore
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.gallenia.app.business.bean.AgentProfileResultBean
import com.gallenia.app.business.bean.SaveAgentProfileRequestBean
import com.gallenia.app.business.common.api.RetrofitClient
import com.gallenia.app.business.ui.apply.AdministratorInfoActivity
import com.gallenia.app.business.ui.apply.ApplySuccessActivity
import com.gallenia.app.business.ui.apply.CompanyInfoActivity
import com.gallenia.app.business.ui.apply.LegalPersonInfoActivity
import com.gallenia.app.business.ui.browser.BrowserActivity
import kotlinx.coroutines.runBlocking
import com.aliyun.aliyunface.api.ZIMFacade
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ApplyTest : AppTest() {

    private fun android.app.Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun android.app.Activity.nextEnabled() = findViewById<View>(R.id.tvNextStep).isEnabled

    /**
     * Consumes the next started intent, checks its class and reads the profile parcel the screen
     * handed on; it throws if that extra is missing.
     */
    private fun handedProfile(cls: Class<*>): SaveAgentProfileRequestBean =
        assertStarted(cls).getParcelableExtra("extra_agent_profile")!!

    /** Opens the address picker and chooses the wheels' items by index. */
    private fun pickAddress(activity: CompanyInfoActivity, vararg items: Int) {
        activity.click(R.id.llCompanyAddress)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The custom frame holds one view whose children are the wheels in order, so the vararg
        // indices set province, city and area in turn.
        val wheels = (dialog.findViewById<View>(android.R.id.custom) as FrameLayout).getChildAt(0) as android.view.ViewGroup
        items.forEachIndexed { i, item -> (wheels.getChildAt(i) as WheelView).currentItem = item }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the picked text reach the address view before the caller reads it.
        idle()
    }

    /** Chooses the validity type in DutyTimeDialog: 0 固定有效期限, 1 永久. */
    private fun pickValidity(activity: android.app.Activity, row: Int, index: Int) {
        activity.click(row)
        (windowView(R.id.wheelview) as WheelView).currentItem = index
        windowView(R.id.tvSubmit).performClick()
    }

    @Test
    fun companyThreeInOneUploadsPicksAddressAndHandsProfileOn() {
        registerAgent("13800000051")
        val company = launch(CompanyInfoActivity::class.java)
        company.type(R.id.etCompanyName, "杭州星河商贸有限公司")
        // Uploads a camera photo and returns its object key, which must come back as the licence
        // URL in the handed-on profile.
        val license = givePhoto(company, R.id.flUploadBusinessLicense, R.id.tvTakePhoto)
        // Child 1 of the slot is the view that shows the uploaded photo.
        assertTrue(company.findViewById<FrameLayout>(R.id.flUploadBusinessLicense).getChildAt(1).visibility == View.VISIBLE)
        // Recognition is refused (no OCR licence): the typed name stays.
        assertEquals("杭州星河商贸有限公司", company.text(R.id.etCompanyName))
        company.type(R.id.etCreditCode, "91330100MA2XXXXX0X")
        pickAddress(company, 0, 0, 2)
        assertEquals("北京市朝阳区", company.text(R.id.tvCompanyAddress))
        // A second pick replaces the first region text rather than adding to it.
        pickAddress(company, 22, 0, 3)
        assertEquals("四川省成都市武侯区", company.text(R.id.tvCompanyAddress))
        // Next stays off until the detailed address is typed, even with name, licence, credit code
        // and region set.
        assertFalse(company.nextEnabled())
        company.type(R.id.etCompanyDetailedAddress, "文三路1号")
        assertTrue(company.nextEnabled())
        company.click(R.id.tvNextStep)
        val profile = handedProfile(LegalPersonInfoActivity::class.java)
        assertEquals(license, profile.licenseImgUrl)
        assertEquals("Y", profile.threeInOne)
        // The saved address is the region text followed directly by the detail, with no separator.
        assertEquals("四川省成都市武侯区文三路1号", profile.address)
        assertEquals("91330100MA2XXXXX0X", profile.uniformSocialCreditCode)
    }

    @Test
    fun companyWithoutThreeInOneNeedsAllThreeCertificates() {
        registerAgent("13800000052")
        val company = launch(CompanyInfoActivity::class.java)
        company.click(R.id.ivQuestion)
        assertEquals("我知道了", (windowView(R.id.tvCancel) as TextView).text.toString())
        // Dismissed before the photo step, so that windowView, which searches the top window
        // first, finds the photo popup's items.
        windowView(R.id.tvCancel).performClick()
        givePhoto(company, R.id.flUploadBusinessLicense, R.id.tvSelectFromGallery)
        company.click(R.id.rbNo)
        // rbNo hides the company info block and shows the two extra certificate slots.
        assertFalse(company.visible(R.id.llCompanyInfo))
        assertTrue(company.visible(R.id.llOrganizationCodeCertification) && company.visible(R.id.llTaxRegistrationCertificate))
        assertFalse(company.nextEnabled())
        val organization = givePhoto(company, R.id.flUploadOrganizationCodeCertificate, R.id.tvTakePhoto)
        // One extra certificate is not enough; next turns on only with the second.
        assertFalse(company.nextEnabled())
        val tax = givePhoto(company, R.id.flUploadTaxRegistrationCertificate, R.id.tvSelectFromGallery)
        assertTrue(company.nextEnabled())
        // rbYes turns next off again, and returning to rbNo restores it, as the click below starts
        // the next screen.
        company.click(R.id.rbYes)
        assertFalse(company.nextEnabled())
        company.click(R.id.rbNo)
        company.click(R.id.tvNextStep)
        val profile = handedProfile(LegalPersonInfoActivity::class.java)
        assertEquals("N", profile.threeInOne)
        assertEquals(organization, profile.organizationImgUrl)
        assertEquals(tax, profile.taxImgUrl)
    }

    @Test
    fun modifyShowsSavedPhotosSplitsPickedAddressAndKeepsModifyToTheSave() {
        registerAgent("13800000053")
        val agent = backend.agents["13800000053"]!!
        // A real PNG is stored under the key the saved profile points at, so the modify screen can
        // load it into its slots.
        backend.files["profile-image/a.png"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        fun json(vararg pairs: Pair<String, Any>) = Gson().toJsonTree(mapOf(*pairs)).asJsonObject
        agent.legalPerson = json("legal_person_idcard_front_url" to "profile-image/a.png", "legal_person_idcard_back_url" to "profile-image/a.png",
            "legal_person_name" to "张三", "legal_person_idcard" to "330106199001011234", "legal_person_phone" to "138123", "legal_person_idcard_extra" to json("type" to "永久"))
        agent.manager = json("manager_idcard_front_url" to "profile-image/a.png", "manager_idcard_back_url" to "profile-image/a.png",
            "manager_name" to "李四", "manager_idcard" to "33010619900101123X", "manager_idcard_extra" to json("type" to "永久"))
        // Only the last round's intent is carried on to the legal person screen.
        lateinit var toLegal: android.content.Intent
        // Addresses as the picker writes them: a municipality and a province outside the first four.
        for ((address, area, detail) in listOf(
            Triple("北京市朝阳区建国路1号", "北京市朝阳区", "建国路1号"),
            Triple("四川省成都市武侯区文三路1号", "四川省成都市武侯区", "文三路1号"),
        )) {
            // Each round stores another address on the backend, then fetches and posts the profile
            // before the modify screen starts.
            agent.company = json("three_in_one" to "Y", "license_img_url" to "profile-image/a.png", "company_name" to "杭州星河商贸有限公司",
                "uniform_social_credit_code" to "91330100MA2XXXXX0X", "address" to address)
            AgentProfileStore.postProfile(runBlocking { RetrofitClient.apiService.agentProfile().apiData() })
            CompanyInfoActivity.start(true)
            val started = assertStarted(CompanyInfoActivity::class.java)
            // The started intent is only recorded, so its extras are copied into a fresh launch.
            val company = launch(CompanyInfoActivity::class.java) { putExtras(started.extras!!) }
            assertEquals("修改企业信息", company.text(R.id.tvTitle))
            assertEquals("杭州星河商贸有限公司", company.text(R.id.etCompanyName))
            // The saved address is split into the picker's region text and the remaining detail,
            // both for a municipality and for another province.
            assertEquals(area, company.text(R.id.tvCompanyAddress))
            assertEquals(detail, company.text(R.id.etCompanyDetailedAddress))
            // The saved licence shows again in its slot.
            idleUntil { (company.findViewById<FrameLayout>(R.id.flUploadBusinessLicense).getChildAt(1) as ImageView).drawable != null }
            assertTrue(company.nextEnabled())
            company.click(R.id.tvNextStep)
            toLegal = assertStarted(LegalPersonInfoActivity::class.java)
            val profile = toLegal.getParcelableExtra<SaveAgentProfileRequestBean>("extra_agent_profile")!!
            // The handed-on profile rebuilds the full address and already holds the legal person
            // fields fetched from the backend.
            assertEquals(address, profile.address)
            assertEquals("张三", profile.legalPersonName)
        }
        val legal = launch(LegalPersonInfoActivity::class.java) { putExtras(toLegal.extras!!) }
        assertEquals("修改法人信息", legal.text(R.id.tvTitle))
        assertTrue(legal.nextEnabled())
        legal.click(R.id.tvNextStep)
        val toAdmin = assertStarted(AdministratorInfoActivity::class.java)
        val admin = launch(AdministratorInfoActivity::class.java) { putExtras(toAdmin.extras!!) }
        assertEquals("修改管理人信息", admin.text(R.id.tvTitle))
        assertTrue(admin.nextEnabled())
        admin.click(R.id.tvNextStep)
        idleUntil { admin.isFinishing }
        // Photos left as they were keep their object keys.
        assertEquals("profile-image/a.png", agent.company.get("license_img_url").asString)
        assertEquals("profile-image/a.png", agent.manager.get("manager_idcard_back_url").asString)
        // The saved address is the one from the loop's last round, and the screens leave it
        // unchanged.
        assertEquals("四川省成都市武侯区文三路1号", agent.company.get("address").asString)
    }

    @Test
    fun legalPersonPhotosValidityDateAndPhone() {
        registerAgent("13800000061")
        // Only the company name is handed in; it must survive into the profile this screen hands
        // on.
        val legal = launch(LegalPersonInfoActivity::class.java) {
            putExtra("extra_agent_profile", SaveAgentProfileRequestBean(companyName = "杭州星河商贸有限公司"))
        }
        val front = givePhoto(legal, R.id.flUploadIdCard1, R.id.btnCamera)
        val back = givePhoto(legal, R.id.flUploadIdCard2, R.id.tvAlbum)
        legal.type(R.id.etLegalName, "张三")
        legal.type(R.id.etLegalIdCard, "330106199001011234")
        // The short phone keeps next off, as checked below once the date is set, until six digits
        // are typed.
        legal.type(R.id.etPhone, "13812")
        pickValidity(legal, R.id.llLegalIdCardTime, 0)
        assertEquals("固定有效期限", legal.text(R.id.tvLegalIdCardTime))
        assertTrue(legal.visible(R.id.llLegalIdCardValidPeriod))
        legal.click(R.id.llLegalIdCardValidPeriod)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 11 appears as 12 in the formatted text.
        picker.updateDate(2030, 11, 31)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("2030-12-31", legal.text(R.id.tvLegalIdCardValidPeriod))
        assertFalse(legal.nextEnabled())
        legal.type(R.id.etPhone, "138123")
        assertTrue(legal.nextEnabled())
        // Permanent validity hides the period row, and next stays on with that row cleared, so the
        // period is needed only for the fixed type.
        pickValidity(legal, R.id.llLegalIdCardTime, 1)
        assertEquals("永久", legal.text(R.id.tvLegalIdCardTime))
        assertFalse(legal.visible(R.id.llLegalIdCardValidPeriod))
        legal.type(R.id.tvLegalIdCardValidPeriod, "")
        assertTrue(legal.nextEnabled())
        legal.click(R.id.tvNextStep)
        val profile = handedProfile(AdministratorInfoActivity::class.java)
        // Every field reaches the handed-on profile, including the validity type from the popup
        // and the company name handed in.
        assertEquals(listOf(front, back, "张三", "330106199001011234", "138123", "永久", "杭州星河商贸有限公司"), listOf(
            profile.legalPersonIdcardFrontUrl, profile.legalPersonIdcardBackUrl, profile.legalPersonName,
            profile.legalPersonIdcard, profile.legalPersonPhone, profile.legalPersonIdcardExtra?.type, profile.companyName
        ))
    }

    @Test
    fun legalPersonPhotoChosenWhileTheScreenIsRecreatedLandsInItsSlot() {
        registerAgent("13800000062")
        val legal = start(LegalPersonInfoActivity::class.java) { putExtra("extra_agent_profile", SaveAgentProfileRequestBean()) }
        fun shown(slot: Int) = legal.get().findViewById<FrameLayout>(slot).getChildAt(1).visibility == View.VISIBLE
        // The receiver recreates the screen before the result arrives, so a new instance must
        // still know which slot asked.
        givePhoto(legal.get(), R.id.flUploadIdCard1, R.id.tvAlbum) { legal.recreate().get() }
        assertEquals(true to false, shown(R.id.flUploadIdCard1) to shown(R.id.flUploadIdCard2))
        givePhoto(legal.get(), R.id.flUploadIdCard2, R.id.btnCamera) { legal.recreate().get() }
        assertTrue(shown(R.id.flUploadIdCard2))
    }

    @Test
    fun modifyWithoutIdCardExtrasOpensThroughAParcel() {
        AgentProfileStore.postProfile(Gson().fromJson("""{"company":{"three_in_one":"N"},"legal_person":{"legal_person_idcard_extra":null},
            "manager":{"manager_idcard_extra":null},"bank":{}}""", AgentProfileResultBean::class.java))
        CompanyInfoActivity.start(true)
        // Written to a parcel and read back, as the system hands an intent on.
        val parcel = Parcel.obtain().apply { assertStarted(CompanyInfoActivity::class.java).writeToParcel(this, 0); setDataPosition(0) }
        val company = launch(CompanyInfoActivity::class.java) { putExtras(android.content.Intent.CREATOR.createFromParcel(parcel)) }
        assertEquals("修改企业信息", company.text(R.id.tvTitle))
    }

    /**
     * Fills both ID photos, a name, the given ID number and permanent validity, so tests vary only
     * the ID number and the face-check outcome.
     */
    private fun filledAdministrator(phone: String, idCard: String): AdministratorInfoActivity {
        registerAgent(phone)
        val admin = launch(AdministratorInfoActivity::class.java) {
            putExtra("extra_agent_profile", SaveAgentProfileRequestBean(
                companyName = "杭州星河商贸有限公司", address = "浙江省杭州市西湖区文三路1号", legalPersonName = "张三"
            ))
        }
        givePhoto(admin, R.id.flUploadIdCard1, R.id.tvCamera)
        givePhoto(admin, R.id.flUploadIdCard2, R.id.tvPhoto)
        admin.type(R.id.etMangerName, "李四")
        admin.type(R.id.etMangerIDCard, idCard)
        pickValidity(admin, R.id.llManagerIdCardTime, 1)
        assertTrue(admin.nextEnabled())
        return admin
    }

    @Test
    fun administratorPassesFaceCheckSavesProfileAndEndsOnSuccess() {
        // Launched first, so that the test can check whether the final save finishes them too.
        val company = launch(CompanyInfoActivity::class.java)
        val legal = launch(LegalPersonInfoActivity::class.java) { putExtra("extra_agent_profile", SaveAgentProfileRequestBean()) }
        val admin = filledAdministrator("13800000071", "33010619900101123X")
        // The agreement opens even while the cached profile is still incomplete.
        AgentProfileStore.postProfile(runBlocking { RetrofitClient.apiService.agentProfile().apiData() })
        val protocol = admin.findViewById<TextView>(R.id.tvProtocol)
        (protocol.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(protocol)
        assertEquals("https://webview.partner-platform.example/cooperate.html", assertStarted(BrowserActivity::class.java).getStringExtra("URL"))
        admin.click(R.id.tvNextStep)
        idleUntil { admin.isFinishing }
        // Saving finishes the administrator screen and both earlier screens, then starts the
        // success page.
        assertTrue(company.isFinishing && legal.isFinishing)
        assertStarted(ApplySuccessActivity::class.java)
        val agent = backend.agents["13800000071"]!!
        // After the save the backend marks the profile complete and sets review status 1.
        assertEquals("Y", agent.profileComplete)
        assertEquals(1, agent.profileReviewStatus)
        assertEquals("杭州星河商贸有限公司", agent.company.get("company_name").asString)
        assertEquals("张三", agent.legalPerson.get("legal_person_name").asString)
        assertEquals("李四", agent.manager.get("manager_name").asString)
    }

    @Test
    fun administratorFailedFaceCheckOrRefusedIdSavesNothing() {
        // Set before the form is filled; resetState puts it back to 1000 for the next test.
        ZIMFacade.nextCode = 2006
        val admin = filledAdministrator("13800000072", "33010619900101123X")
        admin.click(R.id.tvNextStep)
        idleUntil { toast() != null }
        assertEquals("认证失败", toast())
        // A too-short ID number is refused with a format toast, so this second try also stops
        // before saving.
        admin.type(R.id.etMangerIDCard, "3301061990")
        admin.click(R.id.tvNextStep)
        idleUntil { toast() == "身份证号码格式错误" }
        assertFalse(admin.isFinishing)
        // Neither attempt saved: the screen stays open and the profile is still marked incomplete.
        assertEquals("N", backend.agents["13800000072"]!!.profileComplete)
    }

    @Test
    fun successPageColoursTheReplyTime() {
        val success = launch(ApplySuccessActivity::class.java)
        assertEquals("已申请", success.text(R.id.tvTitle))
        val message = success.findViewById<TextView>(R.id.tvMsg).text as Spanned
        assertEquals("我们会在3个工作日内回复您\n请留意注册时使用的手机号码", message.toString())
        // Only the reply-time phrase carries a colour span.
        val span = message.getSpans(0, message.length, ForegroundColorSpan::class.java).single()
        assertEquals("3个工作日内", message.substring(message.getSpanStart(span), message.getSpanEnd(span)))
    }
}
