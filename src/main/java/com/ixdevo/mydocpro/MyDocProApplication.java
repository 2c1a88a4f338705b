/*
 * Socket events reach the model through a few public entry points, and each wraps its work in
 * onMainThread so every change to the tables runs on the main thread, in the order the events
 * came. Groups, read states and messages are kept in separate tables by chat id. showConversation
 * joins them into one Conversation row whenever one of them changes, and dropConversation takes
 * that row away. Every row change ends in sortConversations, which refills the two sorted lists in
 * place. Screens read the tables and getCurrentMessages directly, and the two image loaders serve
 * media with or without the session token.
 */
package com.ixdevo.mydocpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.DoctorsListData;
import com.ixdevo.mydocpro.models.MessageView;
import com.ixdevo.mydocpro.models.PEPFetch;
import com.ixdevo.mydocpro.models.PEPMessage;
import com.ixdevo.mydocpro.models.PEPRead;
import com.ixdevo.mydocpro.models.PEPState;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.VideoConsultsLink;
import com.ixdevo.mydocpro.receiver.NetworkStateReceiver;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application. It keeps the chat state that the socket service fills and the chat screens
 * read: users, groups, conversations, messages and read states, each by chat id. Diary and
 * health-screening chats (patient consults) are kept apart from the peer and group chats.
 * Changes that arrive from the socket thread are applied on the main thread, in the order they
 * arrive, so the lists the screens show change only there.
 */
public class MyDocProApplication extends Application {

    /** Push token of this device. */
    public static String pushToken;
    /** Set while a chat screen is open. */
    public static boolean chatScreenOpen;
    /** Chat id of the open chat screen; pushes for it are not shown. */
    public static String openChatId = "";
    /** When set, the next request goes out without the Authorization header. */
    public static boolean skipNextAuthorization;
    /** Action of the local broadcast that announces an app update. */
    public static String appUpdateChannel = "appUpdateChannel";

    /**
     * Set in onCreate, so getInstance and getAppContext return null until the application object
     * has been created.
     */
    private static MyDocProApplication instance;
    /**
     * Holds whatever setCurrentActivity last received; nothing in this class clears it.
     */
    private static Activity currentActivity;
    /**
     * Used only to post applyQueuedChanges to the main looper from other threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changes waiting for the main thread; a lock-free queue lets the socket thread add while the
     * main thread drains.
     */
    private final ConcurrentLinkedQueue<Runnable> queuedChanges = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment a drain is posted until that drain starts, so a burst of socket changes
     * posts one applyQueuedChanges, not one per change.
     */
    private final AtomicBoolean changesPosted = new AtomicBoolean();
    /**
     * Created in onCreate; setPicasso replaces it for every later caller of getPicasso.
     */
    private Picasso picasso;

    /**
     * The chat id whose messages getCurrentMessages returns.
     */
    public String currentChatGroupId = "";
    /** All conversations by chat id. */
    public TreeMap<String, Conversation> conversations = new TreeMap<>();
    /** Peer and group chats by chat id. */
    public TreeMap<String, Conversation> chatConversations = new TreeMap<>();
    /** Patient consults (diary_ and healthscreening_ chats) by chat id. */
    public TreeMap<String, Conversation> diaryConversations = new TreeMap<>();
    /** What the lists show: the same conversations, newest last message first. */
    public ArrayList<Conversation> sortedChatConversations = new ArrayList<>();
    /**
     * Both sorted lists are cleared and refilled by sortConversations, never replaced, so any
     * adapter holding these objects sees the new order.
     */
    public ArrayList<Conversation> sortedDiaryConversations = new ArrayList<>();
    /** Users by their chat id. */
    public Hashtable<String, PEPUserGroup> userGroupsById = new Hashtable<>();
    /** Group chats and consults by chat id. */
    public Hashtable<String, PEPUserGroup> groupsByChatId = new Hashtable<>();
    /**
     * Messages by chat id in arrival order, not sorted; a one-to-one chat is keyed by the other
     * user's chat id, as onMessageReceived rewrites its recipient.
     */
    public Hashtable<String, List<MessageView>> messagesByGroup = new Hashtable<>();
    /**
     * The latest state of each chat; showConversation reads it to hide archived or removed chats
     * and to seed the unread count of a rebuilt row.
     */
    public Hashtable<String, PEPState> statesById = new Hashtable<>();
    /**
     * Each id appears at most once, because applyState removes an id before it may add it back.
     */
    public ArrayList<String> unreadChatIds = new ArrayList<>();
    public ArrayList<String> unreadDiaryIds = new ArrayList<>();
    /** The last page ("dir" fetch) the server echoed of each list, by fetch_object ("patient", "pro"). */
    public Hashtable<String, PEPFetch> pendingFetches = new Hashtable<>();
    public Hashtable<Integer, VideoConsultsLink> videoConsultLinks = new Hashtable<>();
    /**
     * AllProfessionalsActivity replaces this with the list it fills, so it grows while that screen
     * loads pages.
     */
    public List<DoctorsListData> doctorsList = new ArrayList<>();
    public Date lastReadDate;

    // The current chat's id under the name the chat screen reads; setCurrentChatGroupId keeps it.
    public String currentChatId = "";

    /**
     * Sets up Firebase (push), the shared image loader and the receiver that tells the chat
     * service when the network comes and goes. Segment sets itself up from its write-key string on
     * the first Analytics.with call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup calls, so getInstance already works for code they run.
        instance = this;
        FirebaseApp.initializeApp(this);
        picasso = Picasso.with(this);
        // Registered for the life of the process and never unregistered here; CONNECTIVITY_ACTION
        // is sticky, so the receiver may be called at once with the current state.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static MyDocProApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package manager cannot find this package.
            return "";
        }
    }

    /** The image loader for app media. */
    public Picasso getPicasso() {
        return picasso;
    }

    public void setPicasso(Picasso picasso) {
        this.picasso = picasso;
    }

    /**
     * An image loader whose requests carry the signed-in session's access token, for media the
     * API serves only to signed-in users.
     */
    public Picasso createAuthorizedPicasso(Context context) {
        // Each call builds a separate loader instance, not the shared one from getPicasso.
        return new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context) {
            @Override
            protected HttpURLConnection openConnection(Uri uri) throws IOException {
                HttpURLConnection connection = super.openConnection(uri);
                // The token is read each time a connection opens, so a token changed through
                // SessionHolder.setAccessToken applies to later requests; with no token set the
                // header reads "Bearer null".
                connection.setRequestProperty("Authorization", "Bearer " + SessionHolder.getAccessToken());
                return connection;
            }
        }).build();
    }

    public void setCurrentChatGroupId(String chatId) {
        // Both names must change together; writing either field directly would let them differ.
        currentChatGroupId = chatId;
        currentChatId = chatId;
    }

    /**
     * A group or consult from the server; its conversation row is built anew from it.
     */
    public void addConversation(final PEPUserGroup group) {
        onMainThread(() -> {
            // Stored before showConversation so the new row is built from this group; any earlier
            // row for the id is replaced, and its last message and unread count come back from the
            // tables.
            groupsByChatId.put(group.getObject_id(), group);
            showConversation(group.getObject_id());
        });
    }

    /**
     * A user's name and avatar. Messages the user wrote take them over.
     */
    public void updateUserGroup(final PEPUserGroup user) {
        onMainThread(() -> {
            // Every message of every chat is scanned, so the cost grows with all messages held;
            // author ids are matched ignoring case.
            userGroupsById.put(user.getObject_id(), user);
            for (List<MessageView> messages : messagesByGroup.values()) {
                for (MessageView message : messages) {
                    if (user.getObject_id().equalsIgnoreCase(message.getMessageAuthorId())) {
                        message.addAuthorInfo(user);
                    }
                }
            }
        });
    }

    /**
     * Stores the message under its chat, replacing an earlier copy with the same id (the server
     * echoes what this device sends, and history fetches may repeat messages). A message newer
     * than the conversation's last one becomes its last message. A message addressed to me (one-to-one)
     * belongs to the chat with its sender, as that chat is known by the other user's chat id.
     */
    public void onMessageReceived(final PEPMessage pepMessage) {
        onMainThread(() -> {
            if (pepMessage.getTo() != null && pepMessage.getTo().equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username())) {
                pepMessage.setTo(pepMessage.getFrom());
            }
            // The known users are handed over as a copy taken at this moment.
            MessageView message = new MessageView(pepMessage, new ArrayList<>(userGroupsById.values()));
            String chatId = pepMessage.getTo();
            List<MessageView> messages = messagesByGroup.get(chatId);
            if (messages == null) {
                messages = new ArrayList<>();
                messagesByGroup.put(chatId, messages);
            }
            // Walks backwards so a removal does not shift indexes still to be visited; every
            // earlier copy with the same id goes, and a message without an id never replaces
            // another.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMessageId() != null && messages.get(i).getMessageId().equals(message.getMessageId())) {
                    messages.remove(i);
                }
            }
            // Appended at the end; ordering by date happens only in lastMessage and
            // getCurrentMessages.
            messages.add(message);
            Conversation conversation = conversations.get(chatId);
            // An identity check: the row changes only when this very object is now the newest of
            // its chat. A chat with no row yet keeps the message, and showConversation uses it
            // once the group arrives.
            if (conversation != null && message == lastMessage(chatId)) {
                conversation.addLastMessageInfo(message);
                sortConversations();
            }
        });
    }

    /**
     * The read state of a chat: its unread count, and whether it is archived or removed, which
     * takes it off the lists.
     */
    public void applyState(final PEPState state) {
        onMainThread(() -> {
            String chatId = state.getObject_id();
            statesById.put(chatId, state);
            // The prefix of the id decides which unread list it belongs to.
            List<String> unreadIds = isDiary(chatId) ? unreadDiaryIds : unreadChatIds;
            // Removed first, so the id is never added twice and is cleared when the count drops to
            // 0.
            unreadIds.remove(chatId);
            if (state.getUnread_count() > 0 && !state.isArchived() && !state.isRemoved()) {
                unreadIds.add(chatId);
            }
            Conversation conversation = conversations.get(chatId);
            // A visible row only takes the new count. Every other case goes through
            // showConversation, which drops an archived or removed row and shows nothing for a
            // state that arrives before its group.
            if (conversation != null && !state.isArchived() && !state.isRemoved()) {
                conversation.setUnreadCount(state.getUnread_count());
            } else {
                showConversation(chatId);
            }
        });
    }

    /**
     * A chat was read. When this user read it, it has no unread messages left.
     */
    public void markAsRead(final PEPRead read) {
        onMainThread(() -> {
            // With no session or account, me is null, and only reads that carry no sender are
            // applied.
            String me = SessionHolder.getUserData() != null && SessionHolder.getUserData().getAccount() != null
                    ? SessionHolder.getUserData().getAccount().getChat_id_username() : null;
            // Reads by other users leave this user's counts alone; a read without a sender counts
            // as this user's.
            if (read.getFrom() != null && !read.getFrom().equalsIgnoreCase(me)) {
                return;
            }
            String chatId = read.getObject_id();
            PEPState state = statesById.get(chatId);
            if (state != null) {
                state.setUnread_count(0);
            }
            Conversation conversation = conversations.get(chatId);
            if (conversation != null) {
                conversation.setUnreadCount(0);
            }
            // Taken from both unread lists, whichever held it; the row stays and the order does
            // not change.
            unreadChatIds.remove(chatId);
            unreadDiaryIds.remove(chatId);
        });
    }

    /**
     * Each list pages on from its own last page. A chat's history ("more") is no list page.
     */
    public void setPendingFetch(final PEPFetch fetch) {
        onMainThread(() -> {
            if ("dir".equals(fetch.getFetch_type())) {
                // Only the latest list page per fetch_object is kept; a later echo overwrites it.
                pendingFetches.put(fetch.getFetch_object(), fetch);
            }
        });
    }

    /**
     * Forgets a chat the user archived, deleted or left: its row, group and messages.
     */
    public void removeConversation(final String chatId) {
        onMainThread(() -> {
            groupsByChatId.remove(chatId);
            messagesByGroup.remove(chatId);
            unreadChatIds.remove(chatId);
            unreadDiaryIds.remove(chatId);
            // statesById and userGroupsById keep their entries, so a later addConversation for
            // this id shows the row again unless the kept state marks it archived or removed.
            dropConversation(chatId);
        });
    }

    /**
     * The open chat's messages, newest first, in a new list. The first message of each day in that
     * order is marked so the day is shown above it.
     */
    public List<MessageView> getCurrentMessages() {
        // The returned list is a copy, so sorting leaves the stored list alone; the MessageView
        // objects are shared, and the day flag set below changes them in place.
        List<MessageView> messages = new ArrayList<>();
        if (currentChatGroupId != null && messagesByGroup.get(currentChatGroupId) != null) {
            messages.addAll(messagesByGroup.get(currentChatGroupId));
        }
        Collections.sort(messages);
        // Example, newest first: 10:00 today, 09:00 today, 18:00 yesterday. The 10:00 and 18:00
        // messages get the flag, and the 09:00 message does not.
        Calendar day = Calendar.getInstance();
        Calendar previousDay = null;
        for (MessageView message : messages) {
            day.setTime(message.getMessageDate());
            // Calendar fields in the default time zone are compared, not elapsed time, so 23:59
            // and 00:01 fall on different days.
            boolean newDay = previousDay == null || day.get(Calendar.YEAR) != previousDay.get(Calendar.YEAR)
                    || day.get(Calendar.DAY_OF_YEAR) != previousDay.get(Calendar.DAY_OF_YEAR);
            message.setFirstMessageToday(newDay);
            // Cloned because day is reused on the next pass; keeping the same object would compare
            // it with itself.
            previousDay = (Calendar) day.clone();
        }
        return messages;
    }

    private static boolean isDiary(String chatId) {
        // A prefix test only; chatId must not be null.
        return chatId.startsWith("diary_") || chatId.startsWith("healthscreening_");
    }

    /**
     * The newest message of a chat; MessageView orders newest first, so it is the least one.
     */
    private MessageView lastMessage(String chatId) {
        List<MessageView> messages = messagesByGroup.get(chatId);
        // Null when the chat has no messages; among equal dates, Collections.min keeps the first
        // in list order.
        return messages == null || messages.isEmpty() ? null : Collections.min(messages);
    }

    /**
     * Builds the row of a known group with its last message and unread count. A chat whose state
     * marks it archived or removed gets no row, and loses the one it had.
     */
    private void showConversation(String chatId) {
        PEPUserGroup group = groupsByChatId.get(chatId);
        PEPState state = statesById.get(chatId);
        // This also covers a state that arrives before its group: there is nothing to show yet,
        // and any stale row is dropped.
        if (group == null || (state != null && (state.isArchived() || state.isRemoved()))) {
            dropConversation(chatId);
            return;
        }
        // A new object every time, so anything a screen set on the old row is lost.
        Conversation conversation = new Conversation(group);
        MessageView lastMessage = lastMessage(chatId);
        if (lastMessage != null) {
            conversation.addLastMessageInfo(lastMessage);
        }
        if (state != null) {
            conversation.setUnreadCount(state.getUnread_count());
        }
        // Kept in conversations as well, because the lookups in onMessageReceived, applyState and
        // markAsRead go through that map.
        conversations.put(chatId, conversation);
        (isDiary(chatId) ? diaryConversations : chatConversations).put(chatId, conversation);
        sortConversations();
    }

    private void dropConversation(String chatId) {
        conversations.remove(chatId);
        chatConversations.remove(chatId);
        diaryConversations.remove(chatId);
        // An id with no row changes nothing, but the lists are still rebuilt.
        sortConversations();
    }

    /**
     * Rebuilds the shown lists in place, newest last message first; conversations without a
     * message come last.
     */
    private void sortConversations() {
        // b is compared before a, so larger times come first; rows with no message or no date
        // count as 0 and go last. Example: times 300, 0 and 500 sort to 500, 300, 0.
        Comparator<Conversation> newestFirst = (a, b) -> Long.compare(lastMessageTime(b), lastMessageTime(a));
        sortedChatConversations.clear();
        sortedChatConversations.addAll(chatConversations.values());
        Collections.sort(sortedChatConversations, newestFirst);
        sortedDiaryConversations.clear();
        sortedDiaryConversations.addAll(diaryConversations.values());
        Collections.sort(sortedDiaryConversations, newestFirst);
    }

    private static long lastMessageTime(Conversation conversation) {
        MessageView message = conversation.getMessageView();
        return message == null || message.getMessageDate() == null ? 0 : message.getMessageDate().getTime();
    }

    /**
     * Runs the change now on the main thread, or queues it there from the socket thread. Queued
     * changes run in the order they came, ahead of what else waits on the main thread: the local
     * broadcast the socket service sends after a change (which the broadcast manager may join to
     * one it has already queued) then finds the change made. A queued change that fails is only
     * logged, as the socket service does with a frame it cannot handle.
     */
    private void onMainThread(final Runnable change) {
        // On the main thread, queued changes run before this one, so arrival order holds even
        // while a posted drain is still waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyQueuedChanges();
            change.run();
        } else {
            queuedChanges.add(change);
            // Only the thread that flips the flag posts; the others rely on the drain already
            // posted, which polls until the queue is empty and so picks up their changes.
            if (changesPosted.compareAndSet(false, true)) {
                // Posted to the front of the queue, so it runs before broadcasts and other
                // messages already waiting.
                mainHandler.postAtFrontOfQueue(this::applyQueuedChanges);
            }
        }
    }

    private void applyQueuedChanges() {
        // The flag is cleared before polling, so a change added during the drain posts a new drain
        // instead of being missed.
        changesPosted.set(false);
        for (Runnable change; (change = queuedChanges.poll()) != null; ) {
            try {
                change.run();
            } catch (RuntimeException e) {
                LogUtils.logDebug("MyDocProApplication", "chat update failed " + e);
            }
        }
    }
}
