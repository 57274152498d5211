/*
 * Supplies a DoraemonKit entry whose icon and name are Android resource ids; onClickWithReturn
 * returns true for every click.
 */
package ai.fennevan.bugtags

import android.app.Activity
import android.content.Context
import com.didichuxing.doraemonkit.kit.AbstractKit

class BugtagsKit : AbstractKit() {

    override fun getIcon(): Int = R.drawable.bugtags_kit_icon

    override fun getName(): Int = R.string.bugtags_kit_name

    override fun onAppInit(context: Context?) {
    }

    override fun onClickWithReturn(activity: Activity): Boolean = true
}
