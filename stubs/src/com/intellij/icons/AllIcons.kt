// Stand-in for the host IDE's icons.
package com.intellij.icons

import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object Xml {
    object Browsers {
      /**
       * An empty icon here, unlike IntelliJ's real image.
       */
      @JvmField
      val Chromium16: Icon = ImageIcon()
    }
  }
}
