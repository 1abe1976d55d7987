// Build staging only, on branch sync: stands in for MainActivity.kt (which needs ui/) so that
// sync/Notifier's tap intent compiles before ui/ is in the build. Drop this file and its
// <sourceDir> in pom.xml as soon as ${app.kt}/MainActivity.kt is listed.
package com.lanvera.app

import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity()
