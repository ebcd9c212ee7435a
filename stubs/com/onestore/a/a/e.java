// Stand-in for OneStore's in-app billing client. No store app exists here: the purchase and
// login screens are launched for a result, and a purchase counts only when the store screen's
// result names it (product and purchase id); nothing here ever pays.
package com.onestore.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e {
    public static final String ACTION_PURCHASE = "com.onestore.a.a.PURCHASE";
    public static final String ACTION_LOGIN = "com.onestore.a.a.LOGIN";
    /** Purchases owned and not yet consumed. */
    private static final List<f> owned = new ArrayList<>();

    private final Activity activity;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private k connection;
    private Intent pendingPurchase;
    private g purchaseListener;
    private e_2 loginListener;

    /** Errors shared by every listener but k: b() service unreachable, c() bad app state, d() store update needed. */
    interface j {
        void b();

        void c();

        void d();
    }

    public interface k {
        void a();

        void b();

        void c();
    }

    public interface a extends j {
        void a();

        void a(d result);
    }

    public interface h extends j {
        void a(d result);
    }

    public interface g extends j {
        void a(f purchase);

        void a(d result);
    }

    public interface i extends j {
        void a(List<f> purchases, String continuationToken);

        void a(d result);
    }

    public interface b extends j {
        void a(f purchase);

        void a(d result);
    }

    public interface e_2 extends j {
        void a();

        void a(d result);
    }

    public e(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /** Opens the store's page for updating or installing its client. */
    public static void a(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.onestore.a.a")));
        } catch (ActivityNotFoundException ignored) {
            // no store to open
        }
    }

    /** Connects to the billing service. */
    public void a(final k listener) {
        connection = listener;
        post(new Runnable() {
            @Override
            public void run() {
                // The connection is reported as made without binding to the store's billing
                // service, which the real client must do first.
                listener.a();
            }
        });
    }

    /** Disconnects; later requests report the service unreachable. */
    public void a() {
        connection = null;
    }

    public void a(int apiVersion, final a listener) {
        if (connected(listener)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
        }
    }

    public void a(int apiVersion, String type, final i listener) {
        if (connected(listener)) {
            final List<f> purchases = new ArrayList<>();
            // Owned purchases live only in this static list, so they are lost when the process
            // ends, unlike the store, which keeps them on its side.
            for (f purchase : owned) {
                if (purchase.type.equals(type)) {
                    purchases.add(purchase);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(purchases, null);
                }
            });
        }
    }

    public void a(int apiVersion, final f purchase, final b listener) {
        if (connected(listener)) {
            final boolean consumed = owned.remove(purchase);
            post(new Runnable() {
                @Override
                public void run() {
                    if (consumed) {
                        listener.a(purchase);
                    } else {
                        listener.a(new d(8, "item not owned: " + purchase));
                    }
                }
            });
        }
    }

    public void a(int apiVersion, Activity activity, int reqCode, e_2 listener) {
        if (connected(listener)) {
            loginListener = listener;
            launch(activity, new Intent(ACTION_LOGIN), reqCode);
        }
    }

    /** Launches the store's purchase screen; its activity result goes to a(Intent). */
    public void a(int apiVersion, Activity activity, int reqCode, String productId, String productName, String type,
                  String developerPayload, String extra, boolean option, g listener) {
        if (connected(listener)) {
            purchaseListener = listener;
            pendingPurchase = new Intent(ACTION_PURCHASE)
                    .putExtra("app_id", appId)
                    .putExtra("product_id", productId)
                    .putExtra("product_name", productName)
                    .putExtra("product_type", type)
                    .putExtra("developer_payload", developerPayload);
            launch(activity, pendingPurchase, reqCode);
        }
    }

    /** Handles the purchase screen's RESULT_OK data; false when it names no purchase of the launched product. */
    public boolean a(Intent data) {
        final g listener = purchaseListener;
        final Intent launch = pendingPurchase;
        if (launch == null) {
            return false;
        }
        pendingPurchase = null;
        final String purchaseId = data == null ? null : data.getStringExtra("purchase_id");
        // No purchase signature is checked here: a result naming the launched product and any
        // purchase id is taken as a purchase, while the real client's purchase data comes signed
        // by the store.
        if (purchaseId == null || !launch.getStringExtra("product_id").equals(data.getStringExtra("product_id"))) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(new d(6, "purchase not confirmed by the store"));
                }
            });
            return false;
        }
        final f purchase = new f(launch.getStringExtra("product_id"), purchaseId,
                launch.getStringExtra("product_type"), launch.getStringExtra("developer_payload"));
        owned.add(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(purchase);
            }
        });
        return true;
    }

    /** Handles the login screen's RESULT_OK data. */
    public boolean b(Intent data) {
        final e_2 listener = loginListener;
        if (listener == null) {
            return false;
        }
        loginListener = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
        return true;
    }

    private void launch(Activity from, Intent intent, int reqCode) {
        try {
            from.startActivityForResult(intent, reqCode);
        } catch (ActivityNotFoundException noStore) {
            // no store app: the screen answers as cancelled
            try {
                from.createPendingResult(reqCode, new Intent(), 0).send(Activity.RESULT_CANCELED);
            } catch (android.app.PendingIntent.CanceledException ignored) {
                // the activity is gone
            }
        }
    }

    private boolean connected(final j listener) {
        if (connection == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
        }
        return connection != null;
    }

    private void post(Runnable callback) {
        handler.post(callback);
    }
}
