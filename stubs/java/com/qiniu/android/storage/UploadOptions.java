// Stand-in for Qiniu's UploadOptions: the app sets none (it passes null), so it has no members.
package com.qiniu.android.storage;

public final class UploadOptions {
}
