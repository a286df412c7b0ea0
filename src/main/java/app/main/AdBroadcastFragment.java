package app.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import solsator.whatsappstatusdownloader.App;

import java.util.ArrayList;
import java.util.Set;

public class AdBroadcastFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!App.getInstance().adsEnabled) {
            Context context = getContext();
            if (context != null) {
                // Dispatch ACTION_SHOW_AD to the matching local receivers
                c.p.a.a broadcastManager = c.p.a.a.a(context);
                Intent intent = new Intent("ACTION_SHOW_AD");
                synchronized (broadcastManager.b) {
                    String action = intent.getAction();
                    String type = intent.resolveTypeIfNeeded(broadcastManager.a.getContentResolver());
                    Uri data = intent.getData();
                    String scheme = intent.getScheme();
                    Set<String> categories = intent.getCategories();
                    boolean debug = (intent.getFlags() & 8) != 0;
                    if (debug) {
                        Log.v("LocalBroadcastManager",
                                "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
                    }
                    ArrayList entries = broadcastManager.c.get(intent.getAction());
                    if (entries != null) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "Action list: " + entries);
                        }
                        ArrayList<c.p.a.a.c_2> receivers = null;
                        for (int i = 0; i < entries.size(); i++) {
                            c.p.a.a.c_2 receiver = (c.p.a.a.c_2) entries.get(i);
                            if (debug) {
                                Log.v("LocalBroadcastManager", "Matching against filter " + receiver.a);
                            }
                            if (receiver.c) {
                                if (debug) {
                                    Log.v("LocalBroadcastManager", "  Filter's target already added");
                                }
                            } else {
                                int match = receiver.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                                if (match >= 0) {
                                    if (debug) {
                                        Log.v("LocalBroadcastManager",
                                                "  Filter matched!  match=0x" + Integer.toHexString(match));
                                    }
                                    if (receivers == null) {
                                        receivers = new ArrayList<>();
                                    }
                                    receivers.add(receiver);
                                    receiver.c = true;
                                } else if (debug) {
                                    Log.v("LocalBroadcastManager",
                                            "  Filter did not match: " + (match != -4
                                            ? match != -3
                                            ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data" : "action"
                                            : "category"));
                                }
                            }
                        }
                        if (receivers != null) {
                            for (int i = 0; i < receivers.size(); i++) {
                                receivers.get(i).c = false;
                            }
                            broadcastManager.d.add(new c.p.a.a.b_2(intent, receivers));
                            if (!broadcastManager.e.hasMessages(1)) {
                                broadcastManager.e.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
        }
    }

    public void onViewCleanup() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        onViewCleanup();
    }
}
