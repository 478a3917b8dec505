package com.aldatro.framework.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// <summary>
// Permite enviar un mensaje broadcast, con los datos necesarios para mostrar una
// notificación.
// </summary>
public class BroadcastSender
{
    // <summary>
    // Tags del mensaje broadcast.
    // </summary>
    public static final String NOTIFICATION_BROADCAST_DATA = "com.aldatro.framework.content.BroadcastSender.NOTIFICATION_BROADCAST_DATA";
    /**
     * Receivers must read the bundle with these exact key strings, so renaming a value changes
     * what they can find.
     */
    public static final String NOTIFICATION_ACTION_EXTRA_PACKAGE_NAME = "com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_PACKAGE_NAME";
    public static final String NOTIFICATION_ACTION_EXTRA_PREFIX = "com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_PREFIX";
    public static final String NOTIFICATION_ACTION_EXTRA_MESSAGE = "com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_MESSAGE";

    // <summary>
    // Contexto en donde se realiza el broadcast.
    // </summary>
    private Context mContext;

    // <summary>
    // Establece el contexto.
    // </summary>
    // <param name="context">Contexto en donde se realiza el broadcast.</param>
    public BroadcastSender(Context context)
    {
        mContext = context;
    }

    // <summary>
    // Polimorfismo para el envío de mensajes broadcast.
    // </summary>
    // <param name="broadcastName">Nombre del broadcast.</param>
    // <param name="titlePrefix">Prefijo del título de la acción.</param>
    // <param name="message">Acción a realizar.</param>
    public void send(String broadcastName, String titlePrefix, String message)
    {
        // Without a context nothing is sent, and the call returns without any error.
        if (mContext != null)
        {
            // The broadcast name becomes the intent action, so only receivers whose filter matches
            // that action get the message.
            Intent i = new Intent(broadcastName);
            Bundle data = new Bundle();
            // The sender's package name travels with the prefix and message so a receiver can tell
            // which app sent the notification data.
            data.putString(NOTIFICATION_ACTION_EXTRA_PACKAGE_NAME, mContext.getPackageName());
            data.putString(NOTIFICATION_ACTION_EXTRA_PREFIX, titlePrefix);
            data.putString(NOTIFICATION_ACTION_EXTRA_MESSAGE, message);
            i.putExtras(data);
            mContext.sendBroadcast(i);
        }
    }
}
