/*
 * Drives a billing client named c for the app's one-time items, tracking three flags. connect
 * starts setup once: if the static c.a check fails, setup completes at once with no inventory.
 * Otherwise it creates the client, calls c(), and waits for callback b(), which may refresh
 * inventory and then completes setup. completeSetup tells the BillingCallback. isPurchased and
 * purchase depend on the inventory and setup flags, and dispose clears the flags so connect can
 * start again.
 */
package com.ellelor.mahjong.android;

import android.content.Intent;

import com.b.a.a.a.h;

public class BillingManager implements com.b.a.a.a.c.b {
    private AndroidLauncher launcher;
    private com.b.a.a.a.c billingClient = null;
    private BillingCallback listener = null;

    /**
     * Blocks a second setup; a repeated connect only replaces launcher and listener.
     */
    private boolean setupStarted = false;
    /**
     * Gates isPurchased and purchase; while false, nothing counts as purchased.
     */
    private boolean inventoryLoaded = false;
    private boolean setupComplete = false;

    public interface BillingCallback {
        void onSetupComplete();
    }

    /*
    region 0. Initialize
     */

    public void connect(AndroidLauncher launcher, BillingCallback listener){
        this.launcher =launcher;
        this.listener = listener;
        if(!setupStarted) {
            setupStarted = true;
            inventoryLoaded = false;
            setupComplete = false;
            // Holds the static check's result for now; b() may overwrite it later.
            inventoryLoaded = com.b.a.a.a.c.a(launcher);
            if(inventoryLoaded) {
                billingClient = com.b.a.a.a.c.a(launcher, "BASE64_PUBLIC_KEY_PLACEHOLDER", this);
                billingClient.c();
            }
            else
                completeSetup();
        }
    }

    private void completeSetup(){
        setupComplete = true;
        // The listener is notified whether or not any inventory was loaded.
        if(listener != null)
            listener.onSetupComplete();
    }

    /*
    region 3. Base common tools
     */

    @Override
    public void a() {

    }

    @Override
    public void b() {
        // Inventory is read from f() only when g() is true; otherwise it keeps the true value set
        // in connect. Setup completes in both cases.
        if(billingClient.g())
        {
            inventoryLoaded = billingClient.f();
        }
        completeSetup();
    }

    @Override
    public void a(int i, Throwable throwable) {

    }

    /*
    region 6. Utils
     */

    public void dispose(){
        // With setupStarted false, a later connect runs the full setup again.
        setupStarted = false;
        inventoryLoaded = false;
        setupComplete = false;
        if(billingClient != null)
            billingClient.d();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingClient.a(requestCode, resultCode, data);
    }

    /*
    region 5. Inventory
     */

    public boolean isPurchased(String sku)
    {
        // Returns false whenever the inventory is not loaded, so callers see "not owned" until
        // billing is ready.
        return
        isInventoryLoaded() && isInventoryLoaded() &&
                billingClient.a(sku);
    }

    @Override
    public void a(String sku, h purchaseInfo) {

    }

    public void purchase(String purchase){
        // A purchase starts only for an item not yet owned, and only after setup completed with
        // inventory loaded.
        if(!isPurchased(purchase) && isInventoryLoaded() && isSetupComplete())
            billingClient.a(launcher, purchase);
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    public boolean isInventoryLoaded() {
        return inventoryLoaded;
    }
}
