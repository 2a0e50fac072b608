/*
 * Runs the screen a student sees while waiting for a teacher: a spinning wheel and a coverflow
 * carousel of profile images, then either a busy notice or the found teacher's photo, and finally
 * a hand-off to chat. A FindingTeacherPresenter built over a FindingTeacherService drives it
 * through the view callbacks, and button presses and new intents go back to that presenter. The
 * student and optional teacher come from the intent extras or the saved state under the keys
 * "user" and "teacher". The carousel timer subscription is shared by the method that starts it,
 * setTeacherFound and onDestroy, and each of them stops it.
 */
package com.norsanix.android.ui.instaHelp.findingTeacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.student.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import me.crosswall.lib.coverflow.core.PagerContainer;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FindingTeachersActivity extends BaseMVPActivity implements FindingTeacherMVP.View {

    @Bind(R.id.view_container_teacher_busy) ViewGroup viewContainerTeacherBusy;
    @Bind(R.id.tv_title_1) TextView tvTitle1;
    @Bind(R.id.tv_title_2) TextView tvTitle2;
    @Bind(R.id.view_spinner_wheel) View viewSpinnerWheel;
    @Bind(R.id.pager_container) PagerContainer pagerContainer;
    @Bind(R.id.im_found_teacher) RoundedImageView imFoundTeacher;
    @Bind(R.id.btn_done) Button btnDone;
    @Bind(R.id.tv_message) TextView tvMessage;
    private static final String LOG_TAG = FindingTeachersActivity.class.getSimpleName();
    /**
     * The student being helped; loadUser asserts it is non-null.
     */
    private UserParcel user;
    /**
     * Null until a teacher is known from the extras, saved state or setTeacherFound.
     */
    private UserParcel teacher;

    static {
        // Lets vector drawables be loaded from resources through the compat library; set once when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static Intent getStartIntent(Context context, UserParcel student) {
        // Fails at once on a null student, since loadUser asserts the same extra later.
        Assert.assertNotNull(student);
        Intent intent = new Intent(context, FindingTeachersActivity.class);
        intent.putExtra("user", student);
        return intent;
    }

    public static Intent getStartIntentForTeacherFound(Context context, UserParcel student, UserParcel teacher) {
        Log.vf(LOG_TAG, "::getStartIntentForTeacherFoundNotif:: Teacher: %s", teacher);
        Assert.assertNotNull(student);
        Intent intent = new Intent(context, FindingTeachersActivity.class);
        // The action makes this intent differ from the plain start intent under Intent equality,
        // which compares actions but not extras.
        intent.setAction(FindingTeachersActivity.class.getSimpleName());
        intent.putExtra("user", student);
        intent.putExtra("teacher", teacher);
        return intent;
    }

    protected FindingTeacherPresenter buildPresenter() {
        // Reads the user and teacher fields, so it gives a correct service only after loadUser has
        // run.
        FindingTeacherService service = new FindingTeacherService(user, teacher);
        return new FindingTeacherPresenter(service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent extras, so a recreated activity keeps a teacher found
        // after launch. This runs before super.onCreate so both fields are set before anything in
        // the base onCreate can need them.
        loadUser(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doubt_finding_teacher);
        ButterKnife.bind(this);

        // The busy notice, found-teacher photo and button start hidden until setTeachersBusy or
        // setTeacherFound reveals them.
        setViewsGone(viewContainerTeacherBusy, imFoundTeacher, btnDone);
        Drawable backgroundDrawable = DisplayUtils.getTintedDrawable(
                this, R.drawable.whiteboard_notification_bg,
                CompatUtils.getColor(this, R.color.notification_info));
        CompatUtils.setBackground(viewContainerTeacherBusy, backgroundDrawable);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_spinning_wheel);
        // The wheel keeps spinning until setTeacherFound clears the animation.
        animation.setRepeatCount(Animation.INFINITE);
        viewSpinnerWheel.startAnimation(animation);

        // A teacher already known from the extras or saved state skips the searching message.
        if(teacher!=null){
            setViewsGone(tvMessage);
            // A presenter restored by PresenterManager keeps its own model; give it the saved teacher.
            ((FindingTeacherPresenter) presenter).onTeacherFound(teacher);
        }
    }

    private void loadUser(Bundle bundle) {
        user = bundle.getParcelable("user");
        Assert.assertNotNull(user);
        // The plain start intent has no teacher key; saved state always writes the key, and a null
        // value there leaves teacher null.
        if(bundle.containsKey("teacher")){
            teacher = bundle.getParcelable("teacher");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both "user" and "teacher" are written here, so a restore through this bundle keeps them.
        outState.putParcelable("user", user);
        outState.putParcelable("teacher", teacher);
    }

    @Override
    public void setTeachersBusy() {
        Log.vf(LOG_TAG, "::setTeachersBusy::");
        // The wheel and carousel keep running; only the message gives way to the busy notice and
        // the button.
        setViewsGone(tvMessage);
        showViews(viewContainerTeacherBusy, btnDone);
    }

    @Override
    public void setTeacherFound(UserParcel teacher) {
        Log.vf(LOG_TAG, "::setTeacherFound:: teacher = [" + teacher + "]");
        // Stored so onSaveInstanceState keeps it across recreation.
        this.teacher = teacher;
        viewSpinnerWheel.clearAnimation();
        // A null last name prints as empty, giving the first name with a trailing space; Locale.US
        // fixes the formatting rules.
        tvTitle1.setText(String.format(Locale.US, "%s %s", teacher.getFirstName(), teacher.getLastName() == null ? "" : teacher.getLastName()));
        tvTitle1.setTextColor(CompatUtils.getColor(this, R.color.cyan));
        tvTitle2.setText(R.string.teacher_solving_doubts);
        // Stops the carousel timer so it no longer moves the pager that is hidden below.
        if (carouselSubscription != null && !carouselSubscription.isUnsubscribed()) {
            carouselSubscription.unsubscribe();
        }
        btnDone.setText(R.string.button_ok);
        // The busy notice is hidden too, so the photo takes the place of both carousel and notice.
        setViewsGone(pagerContainer, viewContainerTeacherBusy);
        showViews(imFoundTeacher);
        // The default user image shows while loading and on failure.
        Glide.with(this).load(teacher.getProfilePicUrl())
                .placeholder(R.drawable.default_user).error(R.drawable.default_user)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imFoundTeacher);
    }

    /**
     * Moves the pager one page on, wrapping to the first. Example: with 5 pages and page 4
     * showing, 4 + 1 = 5 reaches the count, so it goes to page 0.
     */
    private static void advancePage(ViewPager viewPager, Long aLong) {
        int nextPageCount = viewPager.getCurrentItem() + 1;
        if (nextPageCount >= viewPager.getAdapter().getCount()) {
            nextPageCount = 0;
        }

        // Jumping back to the first page is done without animation
        if (nextPageCount == 0) {
            viewPager.setCurrentItem(nextPageCount);
        } else {
            viewPager.setCurrentItem(nextPageCount, true);
        }
    }

    @Override
    public void setCarousalTeacherProfiles(List<String> profiles) {
        Log.vf(LOG_TAG, "::setCarousalTeacherProfiles:: count: %d", LogUtils.logSize(profiles));

        // Init ViewPager
        final ViewPager viewPager = pagerContainer.getViewPager();
        ProfilesAdapter adapter = new ProfilesAdapter(this, profiles);
        // Each call sets a fresh adapter, replacing any earlier list of profiles.
        viewPager.setAdapter(adapter);
        // Clipping is off so neighbouring pages drawn by the coverflow stay visible beside the
        // centre page.
        viewPager.setClipChildren(false);

        // Init Coverflow
        new me.crosswall.lib.coverflow.CoverFlow.Builder().with(viewPager)
                .scale(0.3f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.heterogenous_padding_v2))
                .spaceSize(0.0f)
                .rotationY(25).build();

        // Each item moves the carousel on one page, and errors go to handleError. The subscription
        // is kept so setTeacherFound can stop it. A carousel from an earlier start is stopped first.
        if (carouselSubscription != null && !carouselSubscription.isUnsubscribed()) {
            carouselSubscription.unsubscribe();
        }
        // Ticks every 2 seconds on a background timer; observeOn moves each tick to the main
        // thread before the pager is touched.
        carouselSubscription = Observable.interval(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> advancePage(viewPager, aLong),
                        throwable -> presenter.handleError(throwable));
    }

    @Override
    public void navigateToChatWithTeacher(UserParcel student, UserParcel teacher) {
        Log.vf(LOG_TAG, "::navigateToChatWithTeacher:: student = [" + student + "], teacher = [" + teacher + "]");
        // The teacher is passed before the student, the reverse of this method's parameters;
        // finish then closes this screen so Back does not return to it.
        startActivity(ChatWindowActivity.createIntent(this, teacher, student));
        finish();
    }

    /**
     * Null until the carousel starts, hence the null check before each unsubscribe.
     */
    private Subscription carouselSubscription;

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick reaches the pager after the activity is gone.
        if (carouselSubscription != null && !carouselSubscription.isUnsubscribed()) {
            carouselSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Sends the button press to the presenter; the binder routes the click here through its
     * debouncing listener.
     */
    @OnClick(R.id.btn_done)
    public void onDone() {
        ((FindingTeacherPresenter) presenter).onDone();
    }

    @Override
    public void finish(boolean b) {
        // The flag is ignored; every call simply finishes the activity.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.vf(LOG_TAG, "::onNewIntent::");
        // Called on an already running instance; the new intent must carry a teacher, which goes
        // straight to the presenter.
        Assert.assertTrue(intent.getExtras().containsKey("teacher"));
        ((FindingTeacherPresenter) presenter).onTeacherFound((UserParcel) intent.getExtras()
                .getParcelable("teacher"));
    }

    /**
     * Pager adapter showing one rounded profile image per URL; each page's view is itself the key
     * object that the pager tracks.
     */
    static class ProfilesAdapter extends PagerAdapter {

        Context context;
        List<String> profileUrls;

        public ProfilesAdapter(Context context, List<String> profileUrls) {
            this.context = context;
            this.profileUrls = profileUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RoundedImageView profileImage = new RoundedImageView(context);
            // Placeholder and error image are the same default picture, so a failed load still
            // shows it.
            Glide.with(context).load(profileUrls.get(position))
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(profileImage);
            // The page view must be added to the container here, as the pager does not add it.
            container.addView(profileImage);
            return profileImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, keeping the container in step with the
            // pager.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Sets the carousel length and so the wrap point used by advancePage.
            return profileUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the view itself.
            return view == o;
        }
    }
}
