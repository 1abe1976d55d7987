package com.lanvera.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PageRenderer
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.pdf.bitmap
import com.lanvera.app.pdf.printDocument
import com.lanvera.app.share.designOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Page [page] of [print] in [design], drawn [width] pixels wide. Slow: call off the main thread. */
fun pictureOf(print: PrintDoc, design: Design, page: Int = 0, width: Int = 600): ImageBitmap =
    PageRenderer(print, design).bitmap(page, width).asImageBitmap()

/** The sample invoice in [business]'s design, as its clients would get it. */
@Composable
fun DesignPreview(business: Business) {
    val sample = remember(business) { printDocument(sampleDocument(business), business, null, 0L) }
    PagePreview(sample, business)
}

/** Every page of [print] in [business]'s design, one below the other, as white sheets. */
@Composable
fun PagePreview(print: PrintDoc, business: Business) {
    val logo = printsLogo(business)
    val design = remember(business, logo) { designOf(business, logo) }
    // Drawn off the main thread; the sheets stay blank until the pictures arrive.
    val pages by produceState<List<ImageBitmap>?>(null, print, design) {
        value = withContext(Dispatchers.Default) {
            val count = PageRenderer(print, design).pageCount
            (0 until count).map { pictureOf(print, design, it, 1190) }
        }
    }
    Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
        for (img in pages ?: listOf(null)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(PageRenderer.WIDTH / PageRenderer.HEIGHT.toFloat())
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.White)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small),
                contentAlignment = Alignment.Center,
            ) {
                if (img == null) CircularProgressIndicator()
                else Image(img, t("Preview"), Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * What the code on document [id] carries: its check page online, when [b] shows the code and is
 * online; else "", so the code carries the document's details.
 */
@Composable
fun verifyPage(b: Business, id: String): String {
    val graph = LocalGraph.current
    val cloud by graph.prefs.cloud.collectAsState()
    return if (b.verifyCode && cloud.session != null && b.id in cloud.orgs) "${graph.api.publicPage}/v/$id" else ""
}
