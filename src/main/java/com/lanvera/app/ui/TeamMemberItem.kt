package com.lanvera.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lanvera.app.data.Cloud
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import com.lanvera.app.sync.Member

@Composable
internal fun LazyItemScope.TeamMemberItem(
    index: Int,
    list: List<Member>,
    cloud: State<Cloud>,
    selected: MutableState<Member?>,
) {
    val member = list[index]
    // A member's own row is never editable, whatever their role.
    val isSelf = member.userId == cloud.value.session?.userId
    // Owners may edit anyone but other owners; admins may edit only plain members.
    val canEdit = !isSelf && member.role != "OWNER" && when (cloud.value.role) {
        Role.OWNER -> true
        Role.ADMIN -> member.role != "ADMIN"
        else -> false
    }
    // The click lambda is remembered per canEdit and member, so recomposition reuses it until
    // either changes; a blank display name falls back to the email.
    RecordRow(
        title = member.displayName.ifBlank { member.email } + if (isSelf) t(" (you)") else "",
        subtitle = member.email,
        leading = memberLeading(member),
        trailing = memberTrailing(member),
        onClick = remember(canEdit, member) { { memberSelectAction(canEdit, member, selected) } },
    )
}

/** The member's initials, from the name or else the email. */
private fun memberLeading(member: Member): @Composable () -> Unit = {
    Initials(member.displayName.ifBlank { member.email })
}

/** The member's role as the app names it; an unknown role shows as sent. */
private fun memberTrailing(member: Member): String =
    Role.entries.firstOrNull { it.name == member.role }?.label ?: member.role

/** Opens the member's sheet, only where they may be edited. */
private fun memberSelectAction(canEdit: Boolean, member: Member, selected: MutableState<Member?>) {
    if (canEdit) selected.value = member
}
