// Stands in for the JPush client's receiver of alias and tag answers
// (cn.jpush.android.service.JPushMessageReceiver): the app's subclass, declared in the manifest with
// the RECEIVE_MESSAGE action, gets each answer that JPushInterface broadcasts to it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Only alias and tag answers arrive here, whereas the real receiver has more callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        JPushMessage message = (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_OPERATOR_MESSAGE);
        if (message == null) return;
        if (intent.getBooleanExtra(JPushInterface.EXTRA_OPERATOR_TAGS, false)) {
            onTagOperatorResult(context, message);
        } else {
            onAliasOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
