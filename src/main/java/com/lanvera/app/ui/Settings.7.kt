package com.lanvera.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.Family
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.printDocument
import com.lanvera.app.share.designOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Template chooser: the template families, then a scrolling row of template previews
// with their labels.
@Composable
fun TemplateChoice(b: Business, plan: PlanInfo?, onChange: (Template) -> Unit) {
    // This starts from the current template's family and survives recreation. Later changes to
    // b.template do not move it.
    var family by rememberSaveable { mutableStateOf(b.template.family) }
    val page = verifyPage(b, "sample")
    // Without a plan, branding is shown.
    val logo = plan?.may("branding") != false
    // Only the name, currency, goods sold and page rebuild the sample document. Other changes to b
    // reuse it.
    val sample = remember(b.name, b.currency, b.sells, page) {
        printDocument(sampleDocument(b), b, null, 0L).coded(page)
    }

    Column(Modifier, Arrangement.spacedBy(8.dp), Alignment.Start) {
        Segments(Family.entries, family, Family::label) { family = it }
        Hint(family.about)
        // Swap the whole row when the family changes.

        key(family) {
            // The scroll state is remembered inside key(family), so switching families also
            // scrolls the new row back to its start.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).selectableGroup(),
                Arrangement.spacedBy(12.dp),
                Alignment.Top,
            ) {
                // The index staggers each card's entrance through rise.
                Template.entries.filter { it.family == family }.forEachIndexed { i, tpl ->
                    val selected = tpl == b.template
                    // The signature is blanked in every preview. Only these fields and the
                    // branding flag rebuild the design, so edits to other fields of b reuse the
                    // cached one.
                    val design = remember(tpl, b.brandColor, b.accentColor, b.gradient, b.logoData, b.footerNote, b.socials, logo) {
                        designOf(b.copy(template = tpl, signature = ""), logo)
                    }
                    // A template with extra 0 is never locked. Otherwise it stays locked unless a
                    // plan exists and opens it. Locked cards can still be selected.
                    val locked = tpl.extra > 0 && plan?.opens(tpl) != true
                    // Rendering runs on Dispatchers.Default, off the main thread. Until the first
                    // picture arrives the card stays blank white, and it re-renders whenever the
                    // sample or the design changes.
                    val img by produceState<ImageBitmap?>(null, sample, design) {
                        value = withContext(Dispatchers.Default) { pictureOf(sample, design) }
                    }
                    val edge by animateColorAsState(
                        if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant, label = "edge"
                    )
                    Column(
                        Modifier.rise(i).clip(MaterialTheme.shapes.small).selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = { onChange(tpl) },
                        ).padding(4.dp),
                        Arrangement.spacedBy(6.dp),
                        Alignment.CenterHorizontally,
                    ) {
                        // At 116 dp wide, this ratio gives a card about 164 dp tall.
                        Box(
                            Modifier.width(116.dp).aspectRatio(0.70665085f)
                                .clip(RoundedCornerShape(10.dp)).background(Color.White)
                                .border(if (selected) 3.dp else 1.dp, edge, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The sample document drawn with this template.

                            img?.let { Image(it, null, Modifier.fillMaxSize().padding(3.dp), contentScale = ContentScale.Fit) }
                            // The lock badge overlaps the top-end corner of the preview.
                            if (locked) Box(
                                Modifier.align(Alignment.TopEnd).padding(7.dp).size(28.dp)
                                    .background(MaterialTheme.colorScheme.primary, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) { Icon(
 Icons.TwoTone.Lock, t("Locked"), Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onPrimary
 ) }
                        }
                        Text(
                            tpl.label,
                            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        }
    }
}
