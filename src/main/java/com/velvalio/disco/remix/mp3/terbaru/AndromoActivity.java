/*
 * Base activity that the app's screens extend. Subclasses supply the layout, the toolbar switch,
 * the list of parent class names and the colour handling through abstract hooks, and this class
 * calls those hooks in lifecycle order. onCreate builds the layout through the no-argument
 * setContentView hook before it reads the support action bar. onPostCreate passes the theme's
 * primary and accent colours on, then posts the ad hook to the decor view's queue. Up navigation
 * and ParentChecker both depend on findParent, which tries the parent class names in order.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate calls the setContentView() hook and sets up the action bar;
 * once the screen is built it hands the theme's colours to onToolbarSwatchReady, and once it is
 * up it calls onDelayedAdLoad. Up navigation leads to the first reachable parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	/**
	 * Decides whether the parent (up) screen exists.
	 */
	public static class ParentChecker {
		public ParentChecker() {
		}

		/** True if a parent screen of the activity's theme is an activity of this app. */
		public boolean isReachable(Context context, String themeName) {
			// Any Context that is not an AndromoActivity, such as the application context, counts
			// as unreachable.
			return context instanceof AndromoActivity && ((AndromoActivity) context).findParent() != null;
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/** Toolbar and accent colours of the theme; -1 means none. */
	protected abstract void onToolbarSwatchReady(int toolbarColor, int accentColor);

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView();
		ActionBar actionBar = this.getSupportActionBar();
		// With no action bar, both steps are skipped; setToolbarTitle falls back to setTitle in
		// the same case.
		if (actionBar != null) {
			if (!this.isToolbarEnabled()) {
				actionBar.hide();
			}
			// The up arrow follows the subclass's own answer, while onOptionsItemSelected
			// navigates only when findParent resolves a class.
			actionBar.setDisplayHomeAsUpEnabled(this.isParentReachable());
		}
	}

	@Override
	protected void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		this.onToolbarSwatchReady(ThemeUtils.resolveColor(this, R.attr.colorPrimary), ThemeUtils.resolveColor(this, R.attr.colorAccent));
		// post queues the call behind the work already waiting on the main thread, so the first
		// layout runs before ads load. The isFinishing check skips the call if finish() was called
		// in between.
		this.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!AndromoActivity.this.isFinishing()) {
					AndromoActivity.this.onDelayedAdLoad();
				}
			}
		});
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		} else {
			this.setTitle(titleResId);
		}
	}

	/** The base step of the options menu; the screens inflate their own items first. */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
		return super.onCreateOptionsMenu(menu);
	}

	/** Called once the screen is up; the screens load their ads from here. */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item navigates. Any other item, and a home press with no resolvable
		// parent, falls through to the default handling.
		Intent parent = item.getItemId() == android.R.id.home ? this.findParent() : null;
		if (parent != null) {
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing parent instance in the task and
			// closes the screens above it; finish() also removes this screen.
			this.startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** An intent for the first parent screen that this app holds, or null. */
	private Intent findParent() {
		// The array order is the priority. With {"A", "B"} and only B resolvable in this package,
		// the intent for B is returned. An empty array gives null.
		for (String className : this.getParentClassNamesArray()) {
			Intent intent = new Intent().setClassName(this, className);
			if (this.getPackageManager().resolveActivity(intent, 0) != null) {
				return intent;
			}
		}
		return null;
	}
}
