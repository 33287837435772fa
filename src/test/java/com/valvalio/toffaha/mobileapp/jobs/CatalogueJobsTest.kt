/*
 * Drives the catalogue screens end to end against a fake shop server and checks what a shopper
 * would see: the category path to products, prices and sale types, push and widget entry points,
 * search and favourites. JUnit makes a new instance, and so a new ShopServerRule, for each test.
 * Each test puts any business rule on the server first, then gets a host and launches the
 * Dashboard. From there it alternates taps on views found by their visible text with host.runUntil
 * waits keyed on the activity's type and on-screen texts. Asserted strings must equal what the
 * screens render, after trimming.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.BundleProductListingActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.FavoriteActivity
import com.valvalio.toffaha.mobileapp.activity.HomePageActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.activity.ProductDetailsActivity
import com.valvalio.toffaha.mobileapp.activity.SearchActivity
import com.valvalio.toffaha.mobileapp.activity.SuperCategoryListingActivity
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Browse, search and favourites, from the Dashboard's Home tab and search bar. */
@RunWith(AndroidHostRunner::class)
class CatalogueJobsTest {
    @get:Rule val shop = ShopServerRule()
    /**
     * A getter, so it is read again on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first in child order, this returns the first shown TextView whose trimmed text equals
     * text exactly. isShown stops the search at a hidden subtree, so labels in a hidden tab are
     * skipped. For example, ' Box ' matches "Box", but "Boxes" does not.
     */
    private fun textView(root: View, text: String): TextView {
        fun find(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString().trim() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(root) ?: throw AssertionError("no '$text' on screen")
    }

    /** Taps what a person taps on: the clickable view that holds the text. */
    private fun tap(root: View, text: String) {
        var v: View = textView(root, text)
        // Climbs to the nearest parent with a click listener, since a row's listener often sits on
        // its container rather than on the label. At the decor view the parent is not a View, so
        // the cast yields null and the AssertionError is thrown.
        while (!v.hasOnClickListeners()) v = v.parent as? View ?: throw AssertionError("'$text' is not clickable")
        v.performClick()
    }

    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** The list row that shows [text]. */
    private fun row(activity: Activity, text: String): View {
        // Stops at the direct child of a RecyclerView, so findViewById on the result searches only
        // that one item; the text must lie inside a list item.
        var v: View = textView(activity.window.decorView, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Gathers trimmed, non-blank texts in tree order. It checks only each view's own visibility
     * while descending, so an INVISIBLE or GONE view drops its whole subtree but the visibility of
     * v's ancestors is ignored.
     */
    private fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(v)
        return out
    }

    /** Home (super-master grid) -> Fruits & Vegetables -> Fruits -> Imported Fruits. */
    private fun openImportedFruits(host: AppHost, dashboard: Activity): Activity {
        // Each wait needs texts that appear only once data is bound, so no tap lands on an empty
        // list.
        host.runUntil("the home categories") { it === dashboard && host.texts(it).contains("Fruits & Vegetables") }
        tap(dashboard, "Fruits & Vegetables")
        val categories = host.runUntil("the categories of Fruits & Vegetables") {
            it is SuperCategoryListingActivity && host.texts(it).containsAll(listOf("Fruits", "Vegetables"))
        }
        tap(categories, "Fruits")
        val subs = host.runUntil("the sub-categories of Fruits") {
            it is ProductActivity && host.texts(it).containsAll(listOf("Local Fruits", "Imported Fruits"))
        }
        tap(subs, "Imported Fruits")
        // Sub-categories and products share ProductActivity; it !== subs keeps the earlier screen
        // from passing this wait.
        return host.runUntil("the products of Imported Fruits") {
            it is ProductActivity && it !== subs && host.texts(it).containsAll(listOf("Bananas", "Red Apples"))
        }
    }

    /**
     * With the rule at "0" the Dashboard must carry the HomeSuperMasterFragment tag. The banner is
     * opened and closed first, so the category path starts from the same Dashboard.
     */
    @Test
    fun browseFromTheSuperMasterHomeToProductsAndDetails() {
        shop.server.state().businessRule.put("is_master_category_show", "0")
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        assertNotNull(dashboard.supportFragmentManager.findFragmentByTag("HomeSuperMasterFragment"))
        // the home banner opens the products of its sub-category
        host.runUntil("the home banner") { it.findViewById<View>(R.id.imgAds)?.isShown == true }
        dashboard.findViewById<View>(R.id.imgAds).performClick()
        val banner = host.runUntil("the banner's products") { it is ProductActivity && host.texts(it).containsAll(listOf("Bananas", "Red Apples")) }
        banner.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("back home") { it === dashboard }
        val products = openImportedFruits(host, dashboard)
        // each product with its origin, its sale types and the first one's price; a discount strikes
        // the list price and shows the price paid
        val bananas = row(products, "Bananas")
        assertTrue(texts(bananas).containsAll(listOf("Ecuador", "Loose")))
        // Bananas are discounted: tvProductPrice keeps the list price 0.500 and
        // tvProductUpdatedPrice shows 0.450, the price paid.
        assertEquals("0.500 KD", bananas.findViewById<TextView>(R.id.tvProductPrice).text.toString())
        assertEquals("0.450 KD", bananas.findViewById<TextView>(R.id.tvProductUpdatedPrice).text.toString())
        val apples = row(products, "Red Apples")
        assertTrue(texts(apples).containsAll(listOf("Italy", "0.900 KD", "Loose", "Box")))
        // Picking the Box sale type changes the row's price from 0.900 to 1.100; the change is
        // awaited rather than asserted at once.
        tap(apples, "Box")
        shop.waitFor("the box price") { texts(apples).contains("1.100 KD") }
        tap(products, "Red Apples")
        host.runUntil("the details of Red Apples") { it is ProductDetailsActivity && host.texts(it).contains("Red Apples") }

        // a push naming a product opens the Dashboard, which opens the product's details
        AppConstants.productId = "1001"
        host.start(Intent(app, DashboardActivity::class.java))
        val details = host.runUntil("the details of Dates Khalas") {
            it is ProductDetailsActivity && host.texts(it).contains("Dates Khalas")
        }
        assertTrue(host.texts(details).containsAll(listOf("Al Nakheel", "Saudi Arabia", "1.250 KD", "500 g box")))
    }

    /**
     * Opening Imported Fruits first fills the shared list. The widget intent must then show only
     * Rice & Pasta items, and the assertFalse on Bananas checks this.
     */
    @Test
    fun aWidgetOfferAfterAnOfferListingShowsItsOwnCategory() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        openImportedFruits(host, dashboard)   // an offer listing: its products travel to the product screen in a shared list
        // the widget's offer opens the Dashboard with to=o and the offer's category
        host.start(Intent(app, DashboardActivity::class.java).putExtra("to", "o").putExtra("id", "20").putExtra("title", "Rice & Pasta"))
        val products = host.runUntil("the products of Rice & Pasta") { it is ProductActivity && host.texts(it).contains("Rice & Pasta") }
        // The message lambda reads the screen's texts, so a failure can report what was shown.
        shop.waitFor({ "Basmati Rice and Spaghetti; on screen ${host.texts(products)}" }) {
            host.texts(products).containsAll(listOf("Basmati Rice", "Spaghetti"))
        }
        assertFalse(host.texts(products).contains("Bananas"))
    }

    /**
     * With the rule at "1" the Dashboard must carry HomeMasterCategoryFragment. Tapping a master
     * category opens HomePageActivity, which shows tabs with the first tab's sub-categories and
     * bundles.
     */
    @Test
    fun masterCategoryRuleShowsTheMasterHomeWithCategoryTabsAndBundles() {
        shop.server.state().businessRule.put("is_master_category_show", "1")
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        assertNotNull(dashboard.supportFragmentManager.findFragmentByTag("HomeMasterCategoryFragment"))
        host.runUntil("the master categories") { host.texts(it).contains("Fruits & Vegetables") }
        tap(dashboard, "Fruits & Vegetables")
        val home = host.runUntil("the tabs of Fruits & Vegetables with the sub-categories and bundles of Fruits") {
            it is HomePageActivity && host.texts(it).containsAll(listOf("Fruits", "Vegetables", "Imported Fruits", "Fruit Basket"))
        }
        tap(home, "Imported Fruits")
        val products = host.runUntil("the products of Imported Fruits") {
            it is ProductActivity && host.texts(it).containsAll(listOf("Bananas", "Red Apples"))
        }
        products.findViewById<View>(R.id.imgClose).performClick()
        // Only the type is checked, because home is the same instance that was tapped earlier.
        host.runUntil("back on the tabs") { it is HomePageActivity }
        tap(home, "Fruit Basket")
        val bundle = host.runUntil("the bundle's products") {
            it is BundleProductListingActivity && host.texts(it).containsAll(listOf("Dates Khalas", "Bananas", "Red Apples"))
        }
        // The texts are the failure message. contains("3.500") accepts the bundle price with any
        // text around it.
        assertTrue(host.texts(bundle).toString(), host.texts(bundle).any { it.contains("3.500") })
    }

    @Test
    fun searchFromTheDashboardBarShowsMatchesOrNothingAndOpensAProduct() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        dashboard.findViewById<View>(R.id.edtSearch).performClick()
        val search = host.runUntil("the search screen") { it is SearchActivity }
        val box = search.findViewById<EditText>(R.id.edtSearch)
        val results = search.findViewById<RecyclerView>(R.id.lvSeach)
        box.setText("apple")
        host.runUntil("the matches of 'apple'") { host.texts(it).contains("Red Apples") }
        // Checked after the text appears, so the list is bound; "apple" must give exactly one row.
        assertEquals(1, results.adapter!!.itemCount)
        box.setText("kiwi")
        // No match is shown as an empty adapter, so the wait is on itemCount 0. The assertFalse
        // then confirms that no earlier row remains on screen.
        host.runUntil("no matches for 'kiwi'") { results.adapter!!.itemCount == 0 }
        assertFalse(host.texts(search).contains("Red Apples"))
        // A partial word must still find Bananas.
        box.setText("banan")
        host.runUntil("the matches of 'banan'") { host.texts(it).contains("Bananas") }
        tap(search, "Bananas")
        val details = host.runUntil("the details of Bananas") { it is ProductDetailsActivity && host.texts(it).contains("Bananas") }
        assertTrue(host.texts(details).containsAll(listOf("Ecuador", "0.450 KD")))
    }

    @Test
    fun heartAsksAGuestToLogInThenKeepsTheCustomersFavourites() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        var products = openImportedFruits(host, dashboard)
        // A guest's heart tap goes to LoginActivity.
        row(products, "Red Apples").findViewById<View>(R.id.imgFavorite).performClick()
        val login = host.runUntil("the login screen") { it is LoginActivity }
        login.findViewById<EditText>(R.id.etUserEmail_UserLoginFragment).setText("sara@example.com")
        login.findViewById<EditText>(R.id.etPassword_UserLoginFragment).setText("secret123")
        login.findViewById<View>(R.id.tvSigninDone_UserLoginFragment).performClick()
        // Logging in yields a new Dashboard, so it !== dashboard rules out the guest's one.
        // Waiting for "Grocery" waits for its home content.
        val home = host.runUntil("the Dashboard, logged in") { it is DashboardActivity && it !== dashboard && host.texts(it).contains("Grocery") }

        // Reassigned because the earlier product screen was opened from the guest Dashboard.
        products = openImportedFruits(host, home)
        row(products, "Red Apples").findViewById<View>(R.id.imgFavorite).performClick()
        // The server keeps favourites per customer id; here the customer is "1" and Red Apples is
        // product "1003".
        shop.waitFor("Red Apples among Sara's favourites") { shop.server.state().favourites["1"]?.contains("1003") == true }

        // Setting selectedItemId switches the bottom tab as a tap would, bringing up the list that
        // holds Favourites.
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_setting
        shop.waitFor("the More list") { host.texts(home).contains("Favourites") }
        tap(home, "Favourites")
        val favourites = host.runUntil("the favourites list") { it is FavoriteActivity && host.texts(it).contains("Red Apples") }
        // A second heart tap, in the favourites list, removes the product. The screen must then
        // show the empty message, and the server's set for customer "1" must exist but be empty.
        row(favourites, "Red Apples").findViewById<View>(R.id.imgFavorite).performClick()
        host.runUntil("the empty favourites list") { host.texts(it).contains("You have no favourites yet.") }
        assertFalse(host.texts(favourites).contains("Red Apples"))
        assertTrue(shop.server.state().favourites["1"]!!.isEmpty())
    }
}
