/*
 * Runnable that, when run, calls onPermissionDenied on the listener's requestPermission field once
 * for each stored permission, in array order.
 */
package com.unity3d.player.a;

class b implements Runnable {
    final d listener;
    final String[] permissions;

    public b(d listener, String[] permissions) {
        this.listener = listener;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        d target = this.listener;
        String[] permissions = this.permissions;
        for (String permission : permissions) {
            target.requestPermission.onPermissionDenied(permission);
        }
    }
}
