package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.CloudOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.lanvera.app.data.Cloud
import com.lanvera.app.domain.t
import com.lanvera.app.sync.Member

private fun cloudOf(cloud: State<Cloud>): Cloud = cloud.value
private fun membersOf(members: MutableState<List<Member>?>): List<Member>? = members.value
private fun setMembers(members: MutableState<List<Member>?>, list: List<Member>?) { members.value = list }
private fun failedOf(failed: MutableState<String>): String = failed.value
private fun setFailed(failed: MutableState<String>, s: String) { failed.value = s }
private fun reloadOf(reload: MutableIntState): Int = reload.intValue
private fun setReload(reload: MutableIntState, i: Int) { reload.intValue = i }
private fun invitingOf(inviting: MutableState<Boolean>): Boolean = inviting.value
private fun setInviting(inviting: MutableState<Boolean>, z: Boolean) { inviting.value = z }
private fun selectedOf(selected: MutableState<Member?>): Member? = selected.value
private fun setSelected(selected: MutableState<Member?>, s: Member?) { selected.value = s }
private fun codeOf(code: MutableState<String>): String = code.value
private fun setCode(code: MutableState<String>, s: String) { code.value = s }

@Composable
private fun teamInviteAction(code: MutableState<String>, inviting: MutableState<Boolean>, cloud: State<Cloud>) {   // only managers get the invite button; it clears the code and starts inviting
    if (cloudOf(cloud).role.canManage) {
        BottomAction(t("Invite someone"), onClick = {
            setCode(code, "")
            setInviting(inviting, true)
        })
    }
}

@Composable
private fun teamContent(cloud: State<Cloud>, members: MutableState<List<Member>?>, failed: MutableState<String>, reload: MutableIntState, selected: MutableState<Member?>, pad: PaddingValues) {   // loading until members or an error arrive; then the error card with retry and one row per member
    // The list is read once so the null check and the rows below use the same value.
    val list0 = membersOf(members)
    // An empty failure string means no error, so the spinner shows only while nothing has arrived.
    // Once a failure is set, the list renders even with no members.
    if (list0 == null && failedOf(failed).isEmpty()) { Loading(pad); return }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
        // Retry only increments the reload counter, so every tap produces a new value.
        if (failedOf(failed).isNotEmpty()) item { EmptyState(Icons.TwoTone.CloudOff, t("Could not load your team"), failedOf(failed), t("Try again")) { setReload(reload, reloadOf(reload) + 1) } }
        val list = list0 ?: emptyList()
        // Rows are keyed by userId so row state follows the member when the list changes. Compose
        // rejects duplicate keys, so each userId must appear only once.
        items(list.size, key = { list[it].userId }) { i ->
            teamMemberItem(list, cloud, selected, i)
        }
    }
}
