package app.agent.cache

import androidx.lifecycle.MutableLiveData
import com.gallenia.app.business.bean.AgentProfileResultBean

/**
 * The process-wide agent profile and visit count. Screens observe both; a visit-count change asks
 * them to refresh. Both are set on the main thread.
 */
object AgentProfileStore {
    val visitCount = MutableLiveData<Int>()
    val profileData = MutableLiveData<AgentProfileResultBean>()

    // The last posted profile, null before any.
    val profile: AgentProfileResultBean? get() = profileData.value

    fun incrementVisitCount() {
        visitCount.value = (visitCount.value ?: 0) + 1
    }

    fun postProfile(profile: AgentProfileResultBean) {
        profileData.value = profile
    }
}
