/*
 * Lazily created singleton that caches the resource ids used by the update notifications, looked
 * up by name in the app's own package through Resources.getIdentifier. init must run before the
 * getters mean anything: until then, and for any name the package lacks, each id is 0.
 * UpdateNotifiService and UpdateReceiver call init again on each start or broadcast, so the ids
 * follow the context most recently supplied.
 */
package cn.solratra.update.common;

public final class NotificationResources {
	/**
	 * Every id starts at 0, which is also what getIdentifier returns for a missing resource, so
	 * callers cannot tell an uninitialised id from a missing one.
	 */
	private int loadingAnimId = 0;
	private int layoutId = 0;
	private int finishIconViewId = 0;
	private int titleTextId = 0;
	private int progressTextId = 0;
	private int stateIconId = 0;
	private int finishDrawableId = 0;
	private int finishDrawable2Id = 0;
	private int waitDrawableId = 0;
	private int failDrawableId = 0;
	private int refreshDrawableId = 0;
	private int downloadDrawableId = 0;
	private int settingsDrawableId = 0;
	private int doneDrawableId = 0;
	private int closeDrawableId = 0;
	private SystemContext provider;
	private static NotificationResources instance = null;

	/**
	 * Creates the instance on first use; nothing resets it, so all later callers share one set of
	 * ids.
	 */
	public static NotificationResources getInstance() {
		if (instance == null)
			instance = new NotificationResources();
		return instance;
	}

	/**
	 * Each lookup names a resource type (anim, layout, id or drawable) and the context's package
	 * name; a name absent from that package yields 0.
	 */
	public final void init(SystemContext provider) {
		this.provider = provider;

		this.loadingAnimId = this.provider.getContext().getResources().getIdentifier("show_ts_notification_loading", "anim",
				this.provider.getContext().getPackageName());
		// Layout that UpdateReceiver inflates into RemoteViews for the install-completed
		// notification.
		this.layoutId = this.provider.getContext().getResources().getIdentifier("show_ts_notification_down", "layout",
				this.provider.getContext().getPackageName());
		// This and the next three lookups are view ids inside that layout, used with
		// setImageViewResource and setTextViewText.
		this.finishIconViewId = this.provider.getContext().getResources().getIdentifier("ivWancheng", "id",
				this.provider.getContext().getPackageName());
		this.titleTextId = this.provider.getContext().getResources().getIdentifier("title_text", "id",
				this.provider.getContext().getPackageName());
		this.progressTextId = this.provider.getContext().getResources().getIdentifier("tv_progress", "id",
				this.provider.getContext().getPackageName());
		this.stateIconId = this.provider.getContext().getResources().getIdentifier("ivState", "id",
				this.provider.getContext().getPackageName());
		// The remaining lookups are drawables, set on those views or used as notification icons.
		this.finishDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_wancheng", "drawable",
				this.provider.getContext().getPackageName());
		this.finishDrawable2Id = this.provider.getContext().getResources().getIdentifier("show_ts_wancheng_2", "drawable",
				this.provider.getContext().getPackageName());
		this.waitDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_dengdai", "drawable",
				this.provider.getContext().getPackageName());
		this.failDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_tb_shibai", "drawable",
				this.provider.getContext().getPackageName());
		this.refreshDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_shuaxin", "drawable",
				this.provider.getContext().getPackageName());
		this.downloadDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_xiazai_1", "drawable",
				this.provider.getContext().getPackageName());
		this.settingsDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_shezhi_1", "drawable",
				this.provider.getContext().getPackageName());
		this.doneDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_tb_wancheng", "drawable",
				this.provider.getContext().getPackageName());
		this.closeDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_x", "drawable",
				this.provider.getContext().getPackageName());
	}

	public final int getLoadingAnimId() {
		return this.loadingAnimId;
	}

	public final int getLayoutId() {
		return this.layoutId;
	}

	public final int getFinishIconViewId() {
		return this.finishIconViewId;
	}

	public final int getTitleTextId() {
		return this.titleTextId;
	}

	public final int getProgressTextId() {
		return this.progressTextId;
	}

	public final int getStateIconId() {
		return this.stateIconId;
	}

	/**
	 * Shown in the finish icon view when a package install completes.
	 */
	public final int getFinishDrawable2Id() {
		return this.finishDrawable2Id;
	}

	public final int getFinishDrawableId() {
		return this.finishDrawableId;
	}

	public final int getWaitDrawableId() {
		return this.waitDrawableId;
	}

	public final int getFailDrawableId() {
		return this.failDrawableId;
	}

	public final int getRefreshDrawableId() {
		return this.refreshDrawableId;
	}

	public final int getDownloadDrawableId() {
		return this.downloadDrawableId;
	}

	public final int getSettingsDrawableId() {
		return this.settingsDrawableId;
	}

	/**
	 * Small icon of the install-completed notification.
	 */
	public final int getDoneDrawableId() {
		return this.doneDrawableId;
	}

	/**
	 * Set into the state icon view of that same notification.
	 */
	public final int getCloseDrawableId() {
		return this.closeDrawableId;
	}
}
