package cloudmessages

import android.content.Intent

/** A notification that Play services showed for the app; [payload] is its intent. */
class ProxiedMessage(val payload: Intent)
