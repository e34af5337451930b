/*
 * Implements several single-method callback interfaces in one class, plus static helpers. The int
 * type chooses among behaviours in fromBundle and dispatch, while the other interface methods
 * ignore it. fromBundle rebuilds ratings, clipping properties, track overrides or a track group
 * entry from a Bundle keyed by base-36 field indexes. dispatch forwards one fixed event to a
 * listener. The helpers register image picker message channels, list transport contexts that have
 * stored events, and look up an extractor constructor by reflection.
 */
package app.storage;

import app.analytics.AnalyticsCallbacks;
import app.bridge.CallbackAdapter;
import app.bytes.ParsableBytes;
import app.checks.Checks;
import app.common.CreatorAdapter;
import app.events.ListenerEvent;
import app.extractor.ContainerExtractor;
import app.extractor.ExtractorRegistry;
import app.extractor.SampleOutput;
import app.functions.IndexedFunction;
import app.imagepicker.PickerApi;
import app.imagepicker.PickerHandler;
import app.imagepicker.PickerMessages;
import app.immutable.ArrayFrozenList;
import app.immutable.FrozenMap;
import app.media.BundleConvertible;
import app.media.LikeRating;
import app.media.MediaEntry;
import app.media.MediaFormat;
import app.media.MediaRating;
import app.media.MessageHandlerAdapter;
import app.media.PercentRating;
import app.media.PlaybackError;
import app.media.PlayerListener;
import app.media.StarsRating;
import app.media.ThumbsRating;
import app.media.TrackSet;
import app.messaging.MessageBus;
import app.messaging.MessageChannel;
import app.objects.ObjectUtils;
import app.player.PlayerTimeoutException;
import app.selection.TrackOverrides;
import app.support.BundleLists;
import app.support.RegistrarProcessing;
import app.workers.FormatGroup;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.components.ComponentRegistrar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shared callback implementation; {@link #type} selects the behaviour.
 */
public final class DispatchAdapter implements SqliteEventStore.QueryFunction,
        ExtractorRegistry.ExtensionLoading.ConstructorProvider, BundleConvertible.Creator,
        RegistrarProcessing.Processor, ListenerEvent {
    /**
     * Cases in fromBundle are 3 and 7 to 11, with every other value decoding a track group entry.
     * Cases in dispatch are 5, 6 and 15 to 28, with every other value calling onMetadata.
     */
    public final int type;

    public DispatchAdapter(int type) {
        this.type = type;
    }

    public static void writeSampleData(SampleOutput output, ParsableBytes data, int length) {
        output.writeSampleData(data, length, 0);
    }

    /**
     * Plain concatenation; a null argument appears as the text "null".
     */
    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /**
     * Registers four channels that share one codec. A null api clears the handler on each of the
     * four channels, and a non-null api attaches a separate handler adapter to each one.
     */
    public static void registerImagePickerApi(MessageBus messenger, PickerApi api) {
        // A single queue is created per registration and is shared by three of the channels.
        MessageBus.TaskQueue taskQueue = messenger.createTaskQueue();
        PickerMessages.Codec codec = PickerMessages.Codec.INSTANCE;
        MessageChannel pickImagesChannel = new MessageChannel<>(messenger,
                "dev.flutter.pigeon.image_picker_android.ImagePickerApi.pickImages", codec, taskQueue);
        if (api != null) {
            pickImagesChannel.setHandler(new PickerHandler(api, 0));
        } else {
            pickImagesChannel.setHandler(null);
        }
        MessageChannel pickVideosChannel = new MessageChannel<>(messenger,
                "dev.flutter.pigeon.image_picker_android.ImagePickerApi.pickVideos", codec, taskQueue);
        if (api != null) {
            pickVideosChannel.setHandler(new MessageHandlerAdapter(api, 1));
        } else {
            pickVideosChannel.setHandler(null);
        }
        MessageChannel pickMediaChannel = new MessageChannel<>(messenger,
                "dev.flutter.pigeon.image_picker_android.ImagePickerApi.pickMedia", codec, null);
        if (api != null) {
            pickMediaChannel.setHandler(new CallbackAdapter(api, 24));
        } else {
            pickMediaChannel.setHandler(null);
        }
        MessageChannel lostResultsChannel = new MessageChannel<>(messenger,
                "dev.flutter.pigeon.image_picker_android.ImagePickerApi.retrieveLostResults", codec, taskQueue);
        if (api != null) {
            lostResultsChannel.setHandler(new PickerHandler(api, 1));
        } else {
            lostResultsChannel.setHandler(null);
        }
    }

    @Override
    public List process(ComponentRegistrar registrar) {
        return registrar.getComponents();
    }

    // Loads every transport context that still has stored events.
    @Override
    public Object apply(Object o) {
        // The join drops contexts that have no events, and DISTINCT collapses the repeated rows a
        // context gets from having several events. The empty argument array matches the query's
        // lack of placeholders.
        return SqliteEventStore.withCursor(((SQLiteDatabase) o)
                .rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                new String[0]), new IndexedFunction(26));
    }

    @Override
    public Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // Resolved by name at call time, so an absent class raises ClassNotFoundException to the
        // caller. asSubclass throws ClassCastException if the class is not a ContainerExtractor,
        // and the constructor must be public with no arguments.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(ContainerExtractor.class)
                .getConstructor();
    }

    @Override
    public BundleConvertible fromBundle(Bundle bundle) {
        // Keys are Integer.toString(n, 36); for indexes 0 to 4 used here that is just "0" to "4".
        switch (this.type) {
            case 3:
                {
                    CreatorAdapter creator = TrackOverrides.OverrideEntry.CREATOR;
                    // A missing list falls back to the empty list, giving an empty override map.
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                    List list = BundleLists.fromBundleList(creator, parcelableArrayList, ArrayFrozenList.EMPTY);
                    FrozenMap.Builder builder = new FrozenMap.Builder<>(4);
                    for (int i = 0; i < list.size(); i++) {
                        TrackOverrides.OverrideEntry entry = (TrackOverrides.OverrideEntry) list.get(i);
                        // Entries are keyed by their track group.
                        builder.put(entry.trackGroup, entry);
                    }
                    return new TrackOverrides(builder.build());
                }
            case 7:
                // Field "0" must hold tag 0. Field "1" says whether a value is set; only then is
                // field "2" read.
                Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 0);
                return bundle.getBoolean(Integer.toString(1, 36), false)
                        ? new LikeRating(bundle.getBoolean(Integer.toString(2, 36), false)) : new LikeRating();
            case 8:
                {
                    MediaEntry.Clipping.Builder builder = new MediaEntry.Clipping.Builder();
                    long startPositionMs = bundle.getLong(Integer.toString(0, 36), 0L);
                    // The start defaults to 0 and must not be negative.
                    Checks.checkArgument(startPositionMs >= 0L);
                    builder.startPositionMs = startPositionMs;
                    // Long.MIN_VALUE is both the default and the only negative value accepted; for
                    // example, an end of -5 fails the check.
                    long endPositionMs = bundle.getLong(Integer.toString(1, 36), Long.MIN_VALUE);
                    Checks.checkArgument(endPositionMs == Long.MIN_VALUE || endPositionMs >= 0L);
                    builder.endPositionMs = endPositionMs;
                    builder.relativeToLiveWindow = bundle.getBoolean(Integer.toString(2, 36), false);
                    builder.relativeToDefaultPosition = bundle.getBoolean(Integer.toString(3, 36), false);
                    builder.startsAtKeyFrame = bundle.getBoolean(Integer.toString(4, 36), false);
                    return new MediaEntry.ClippingProperties(builder);
                }
            case 9:
                {
                    // Reads the rating type tag and decodes it the same way as cases 7, 10 and 11
                    // for tags 0, 2 and 3. A missing tag reads as -1 and, like any tag outside 0
                    // to 3, throws IllegalArgumentException.
                    int ratingType = bundle.getInt(Integer.toString(0, 36), -1);
                    MediaRating rating;
                    if (ratingType != 0) {
                        if (ratingType != 1) {
                            if (ratingType != 2) {
                                if (ratingType != 3) {
                                    throw new IllegalArgumentException(
                                            CreatorAdapter.appendInt(31, ratingType, "Unknown RatingType: "));
                                }
                                Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 3);
                                rating = bundle.getBoolean(Integer.toString(1, 36), false)
                                        ? new ThumbsRating(bundle.getBoolean(Integer.toString(2, 36), false))
                                        : new ThumbsRating();
                            } else {
                                Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 2);
                                // Stars default to 5 maximum; a stars value of -1.0, also the
                                // default, builds an unrated StarsRating. So a bundle holding only
                                // "0"=2 yields StarsRating(5).
                                int maxStars = bundle.getInt(Integer.toString(1, 36), 5);
                                float stars = bundle.getFloat(Integer.toString(2, 36), -1.0F);
                                rating = stars == -1.0F ? new StarsRating(maxStars) : new StarsRating(maxStars, stars);
                            }
                        } else {
                            Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 1);
                            float percent = bundle.getFloat(Integer.toString(1, 36), -1.0F);
                            // A percent of -1.0, the default when the key is missing, builds an
                            // unrated PercentRating.
                            rating = percent == -1.0F ? new PercentRating() : new PercentRating(percent);
                        }
                    } else {
                        Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 0);
                        rating = bundle.getBoolean(Integer.toString(1, 36), false)
                                ? new LikeRating(bundle.getBoolean(Integer.toString(2, 36), false)) : new LikeRating();
                    }
                    return rating;
                }
            case 10:
                {
                    // Tag 2 is required, matching the stars branch of case 9.
                    Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 2);
                    int maxStars = bundle.getInt(Integer.toString(1, 36), 5);
                    float stars = bundle.getFloat(Integer.toString(2, 36), -1.0F);
                    return stars == -1.0F ? new StarsRating(maxStars) : new StarsRating(maxStars, stars);
                }
            case 11:
                // Tag 3 is required; thumbs are read like the like rating in case 7.
                Checks.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 3);
                return bundle.getBoolean(Integer.toString(1, 36), false)
                        ? new ThumbsRating(bundle.getBoolean(Integer.toString(2, 36), false)) : new ThumbsRating();
            default:
                {
                    // Type 0 and any other unlisted type land here.
                    Bundle groupBundle = bundle.getBundle(Integer.toString(0, 36));
                    FormatGroup group;
                    // A missing group bundle makes group null, which requireNonNull then rejects
                    // with NullPointerException.
                    if (groupBundle == null) {
                        group = null;
                    } else {
                        CreatorAdapter formatCreator = MediaFormat.CREATOR;
                        ArrayList parcelableArrayList = groupBundle.getParcelableArrayList(Integer.toString(0, 36));
                        List list = BundleLists.fromBundleList(formatCreator, parcelableArrayList, ArrayFrozenList.EMPTY);
                        // The group id defaults to the empty string.
                        String string = groupBundle.getString(Integer.toString(1, 36), "");
                        group = new FormatGroup(string, (MediaFormat[]) list.toArray(new MediaFormat[0]));
                    }
                    Objects.requireNonNull(group);
                    int[] intArray = bundle.getIntArray(Integer.toString(1, 36));
                    int length = group.length;
                    // Without a support array, a zero-filled one the size of the group is used;
                    // selections likewise default to all false.
                    int[] trackSupport = ObjectUtils.firstNonNull(intArray, new int[length]);
                    // A missing track type reads as -1.
                    int trackType = bundle.getInt(Integer.toString(2, 36), -1);
                    boolean[] trackSelected = ObjectUtils.firstNonNull(
                            bundle.getBooleanArray(Integer.toString(3, 36)), new boolean[length]);
                    return new TrackSet.Entry(group, trackSupport, trackType, trackSelected);
                }
        }
    }

    @Override
    public final void dispatch(PlayerListener listener) {
        // Types 15 and above cast the listener to AnalyticsCallbacks, so any other listener fails
        // with ClassCastException.
        switch (this.type) {
            case 5:
                listener.onPlayerError(new PlaybackError(2, new PlayerTimeoutException("Player release timed out."), 1003));
                return;
            case 6:
                listener.onReleased();
                return;
            case 15:
                ((AnalyticsCallbacks) listener).onSeekStarted();
                return;
            case 16:
                ((AnalyticsCallbacks) listener).onPlayerReleased();
                return;
            case 17:
                ((AnalyticsCallbacks) listener).onDrmKeysLoaded();
                return;
            case 18:
                ((AnalyticsCallbacks) listener).onDrmKeysRemoved();
                return;
            case 19:
                // Multi-callback cases call their methods in the written order.
                AnalyticsCallbacks b3 = (AnalyticsCallbacks) listener;
                b3.onVideoInputFormatChanged();
                b3.onVideoFormatChanged();
                b3.onFormatChanged();
                return;
            case 20:
                AnalyticsCallbacks b2 = (AnalyticsCallbacks) listener;
                b2.onVideoDecoderInitialized();
                b2.onVideoDecoderReady();
                b2.onDecoderInitialized();
                return;
            case 21:
                AnalyticsCallbacks b4 = (AnalyticsCallbacks) listener;
                b4.onAudioEnabled();
                b4.onRendererEnabled();
                return;
            case 22:
                ((AnalyticsCallbacks) listener).onAudioSessionIdChanged();
                return;
            case 23:
                ((AnalyticsCallbacks) listener).onDrmSessionAcquired();
                return;
            case 24:
                ((AnalyticsCallbacks) listener).onDrmSessionReleased();
                return;
            case 25:
                ((AnalyticsCallbacks) listener).onVolumeChanged();
                return;
            case 26:
                ((AnalyticsCallbacks) listener).onSkipSilenceEnabledChanged();
                return;
            case 27:
                AnalyticsCallbacks b5 = (AnalyticsCallbacks) listener;
                b5.onLoadingChanged();
                b5.onIsLoadingChanged();
                return;
            case 28:
                ((AnalyticsCallbacks) listener).onDrmKeysRestored();
                return;
            default:
                ((AnalyticsCallbacks) listener).onMetadata();
                return;
        }
    }

    /**
     * The arguments are dropped; type 25 makes dispatch call onVolumeChanged.
     */
    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, float value) {
        type = 25;
    }

    /**
     * Type 22 makes dispatch call onAudioSessionIdChanged; the value is unused.
     */
    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, int value) {
        type = 22;
    }

    /**
     * The marker byte only tells this overload apart from the others.
     */
    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, int type, byte marker) {
        this.type = type;
    }

    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, Object value, int type) {
        this.type = type;
    }

    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, Object first, Object second, int type) {
        this.type = type;
    }

    /**
     * Type 20 makes dispatch fire the three decoder-initialized callbacks; the name and times are
     * unused.
     */
    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, String name, long first, long second) {
        type = 20;
    }

    /**
     * Type 27 makes dispatch fire both loading callbacks; the flag is unused.
     */
    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, boolean value) {
        type = 27;
    }

    public DispatchAdapter(AnalyticsCallbacks.EventContext eventContext, boolean value, int extra, int type) {
        this.type = type;
    }
}
