/*
 * Keeps per-day step samples in memory, merges them with a per-user step history document in
 * Firestore, and derives a daily step goal from the merged days. calculateStepGoal asks
 * historyUntilToday for the merged days. historyUntilToday gets the cloud days from
 * fetchHistoryFromFirebase, which caches the first successful read and runs each read on its own
 * thread behind a one-permit semaphore. After the goal pass, the days are written back into
 * calculatorData and pushed to Firestore when their step-sum checksum differs from the last one
 * read or written. Completions can run inline, on that worker thread or in a Firestore listener,
 * so callers should not assume which thread they are on.
 */
package com.talvotra.services

import android.util.Log
import com.talvotra.models.ActivitySample
import com.talvotra.models.FirebaseUserProfile
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.time.LocalDate
import java.util.LinkedList
import java.util.concurrent.Semaphore
import java.util.stream.Collectors
import java.util.stream.Stream
import kotlin.math.roundToInt

object Calculator {
    internal val TAG = "CARROT-Calculator"

    /**
     * Local samples keyed by day, filled by updateSteps and overwritten by calculateStepGoal;
     * initWithFirebase treats any entry here as already initialized.
     */
    internal val calculatorData = mutableMapOf<LocalDate, ActivitySample>()
    /**
     * A single permit, so only one cloud fetch runs at a time; the permit is held across the
     * network round trip and released on each exit path, including inside the Firestore listeners.
     */
    private val sharedCounterLock = Semaphore(1)

    val database = Firebase.firestore

    /**
     * Cached cloud history; once non-null, fetches return it without reading Firestore, and
     * saveHistoryToFirebase replaces it with the days being saved.
     */
    private var firebaseSteps: ArrayList<ActivitySample>? = null
    /**
     * Step sum of the history last read from or successfully written to Firestore; for example,
     * days of 3000 and 4500 steps give 7500.
     */
    private var lastFirebaseChecksum: Int = 0
    private var firebaseUserProfile: FirebaseUserProfile? = null
    // Set while the last cloud read failed, so the unknown cloud history is not overwritten.
    private var firebaseReadFailed = false

    val todaySteps: Int
        get() {
            // Zero when no sample exists for today's date.
            return calculatorData[LocalDate.now()]?.steps ?: 0
        }

    fun updateSteps(date: LocalDate, count: Int, dataSource: String) {
        val sample = calculatorData[date] ?: ActivitySample(date)
        // Keeps the highest count per day: a source reporting 800 after another reported 1200
        // changes nothing, and the earlier dataSource stays.
        if (sample.steps < count) {
            sample.steps = count
            sample.dataSource = dataSource

            // The sample is changed in place; this assignment matters only for a newly created
            // sample.
            calculatorData[date] = sample
        }
    }

    fun initWithFirebase(completion: (Boolean) -> Unit)  {
        if (calculatorData.size > 0) {
            Log.d(TAG, "Calculator already initialized, no need to query Firebase")
            completion(true)
        } else {
            Log.d(TAG, "Calculator empty, query Firebase")
            // historyUntilToday returns one sample per requested date, so with the default 90 days
            // the list is never empty here.
            historyUntilToday {
                if (it.size > 0) {
                    completion(true)
                } else { completion(false) }
            }
        }

    }

    fun historyUntilToday(count: Int = 90, completion: (ArrayList<ActivitySample>) -> Unit) {
        // Oldest first, ending today.
        val dates = getHistoricalDates(count.toLong()).toMutableList()
        val historyToReturn = ArrayList<ActivitySample>()

        fetchHistoryFromFirebase {
            val firebaseSamples = sampleArrayToMap(it)
            for (date in dates) {
                val historySample = ActivitySample(date)


                // Each day starts from a fresh sample, takes the cloud sample for that date if one
                // exists, then the local one.
                firebaseSamples[date]?.run {
                    historySample.copy(this)
                }

                calculatorData[date]?.run {
                    // Local data wins only when strictly higher; on a tie the cloud values stay.
                    if (this.steps > historySample.steps) {
                        Log.d(TAG, "Using local data to overwrite firebase: $date: ${historySample.steps} to ${this.steps}")
                        historySample.copy(this)
                    }
                }

                historyToReturn.add(historySample)
            }

            completion.invoke(historyToReturn)
        }
    }

    /**
     * Mean taken from the first positive day onward, so leading zeros are ignored but later zeros
     * count: [0, 0, 2000, 0, 4000] gives 6000 / 3 = 2000; an empty or all-zero list gives 0.
     */
    internal fun averageList(list: LinkedList<Int>): Double {
        // skip the leading days without steps
        var started = false
        var count = 0
        var sum = 0.0
        for (steps in list) {
            if (steps > 0) {
                started = true
            }
            if (started) {
                count++
                sum += steps
            }
        }
        return if (count != 0) sum / count else 0.0
    }

    /**
     * The same mean scaled to 30 days, not the raw sum: [0, 0, 2000, 0, 4000] gives 2000 * 30 =
     * 60000.
     */
    internal fun sumOf30Days(list: LinkedList<Int>): Double {
        // skip the leading days without steps
        var started = false
        var count = 0
        var sum = 0.0
        for (steps in list) {
            if (steps > 0) {
                started = true
            }
            if (started) {
                count++
                sum += steps
            }
        }
        return if (count != 0) sum / count * 30 else 0.0
    }

    /**
     * Once 30 earlier days are in the window, goal = average + 0.5% of the 30-day projection,
     * which is the average times 1.15, clamped to 1500..10000; an average of 6000 gives 6000 + 900
     * = 6900. The first 30 days get 1500.
     */
    fun calculateStepGoal(withHistoryForDays: Int, completion: (Int, ArrayList<ActivitySample>) -> Unit) {
        Log.d(TAG, "Calculate step goal")
        var historyToReturn = ArrayList<ActivitySample>()
        historyUntilToday {
            // These are references to the same sample objects, so the goals set below also appear
            // in the returned list.
            historyToReturn.addAll(it.takeLast(withHistoryForDays))

            val fifoSteps = LinkedList<Int>()
            val baselineIncrease = 0.005
            val maxStepsPerDay = 10000
            val upperGoalLimit = 10000
            val lowerGoalLimit = 1500

            for (activitySample in it) {
                //cap the daily steps
                val daySteps = Math.min(activitySample.steps, maxStepsPerDay)
                if (fifoSteps.size >= 30) { //enough history for a 30-day average
                    // Average and increase are taken before today's steps join the window, so a
                    // day's goal depends only on the 30 days before it.
                    activitySample.average30Days = averageList(fifoSteps)
                    activitySample.increase = sumOf30Days(fifoSteps) * baselineIncrease
                    fifoSteps.add(daySteps)
                    // Trims the window back to exactly 30 after the add.
                    if (fifoSteps.size > 30) {
                        //remove the first
                        fifoSteps.removeFirst()
                    }
                    activitySample.stepGoal = Math.max(
                        Math.min(
                            (activitySample.average30Days + activitySample.increase).roundToInt(),
                            upperGoalLimit
                        ), lowerGoalLimit
                    )
                } else {
                    fifoSteps.add(daySteps)
                    activitySample.stepGoal = lowerGoalLimit
                }
                // The local store now holds the merged, goal-bearing sample for each day.
                calculatorData[activitySample.date] = activitySample
            }

            for (sample in it) {
                Log.d(TAG, sample.infoString())
            }

            //save to firebase
            saveHistoryToFirebase(it)

            // The last sample is today's, since the dates end today.
            completion.invoke(it.last().stepGoal, historyToReturn)
        }
    }

    private fun getHistoricalDates(count: Long = 30L) : List<LocalDate> {
        // For count 3, this yields the day before yesterday, yesterday and today.
        return Stream.iterate(LocalDate.now().atStartOfDay().toLocalDate()) { date -> date.minusDays(1)  }
            .limit(count)
            .collect(Collectors.toList())
            .reversed()

    }

    internal fun saveHistoryToFirebase(days: ArrayList<ActivitySample>) {
        // After a failed cloud read the stored history is unknown, so nothing is written until a
        // later read succeeds.
        if (firebaseReadFailed) return
        val checksum = calcStepsChecksum(days)

        if (lastFirebaseChecksum != checksum) {
            Log.d(TAG, "Saving history to firebase")

            val userProfile = FirebaseUserProfile()
            userProfile.activityHistory = days

            // The cache is updated before the user check and before the write completes, so later
            // fetches see these days even if the write never happens.
            firebaseSteps = days

            val firebaseUser = Firebase.auth.currentUser ?: return

            Log.d(TAG, "Updating path for user ${firebaseUser.uid}")
            val usersPath =  database.collection("users")
            // set without merge replaces the whole user document with this profile; the checksum
            // is recorded only on success, so a failed write is tried again on the next save.
            usersPath.document(firebaseUser.uid)
                .set(userProfile)
                .addOnSuccessListener {
                    //preserve the correct checksum
                    lastFirebaseChecksum = checksum
                }
                .addOnFailureListener { e -> Log.d(TAG, "%%%%%%% Error writing document ${e.localizedMessage}") }
        }
    }

    private fun fetchHistoryFromFirebase(completion: (ArrayList<ActivitySample>) -> Unit) {
        //use the cached history if already fetched
        firebaseSteps?.run {
            completion.invoke(this)
            return
        }

        val taskFirebaseQuery: Thread = object : Thread() {
            override fun run() {
                Log.d(TAG, "#### Acquire Lock ####")
                // Blocks this worker thread until any earlier fetch releases the permit in its
                // Firestore callback.
                sharedCounterLock.acquire()
                Log.d(TAG, "... Lock Acquired ")

                //somebody else already retrieved firebase..
                if (firebaseSteps != null) {
                    Log.d(TAG, "....&&&&&&& Firebase Cloud steps already present, returning &&&&&&&&&&&")
                    Log.d(TAG, "#### Release Lock ####")
                    //release the lock
                    sharedCounterLock.release()

                    completion.invoke(firebaseSteps!!)
                    return
                }

                Log.d(TAG, "... Checking firebase user")
                val firebaseUser = Firebase.auth.currentUser
                // Without a signed-in user the result is empty and nothing is cached, so the next
                // call tries again.
                if (firebaseUser == null) {
                    Log.d(TAG, "no firebase user")
                    Log.d(TAG, "#### Release Lock ####")
                    sharedCounterLock.release()
                    completion.invoke(ArrayList())
                    return
                }

                Log.d(TAG, "&&&&&&& Fetch from Firebase Cloud &&&&&&&&&&&")
                try {
                    val docRef = database.collection("users").document(firebaseUser.uid)


                    // Cleared before each read, so one successful read makes saving possible
                    // again.
                    firebaseReadFailed = false
                    docRef.get().addOnSuccessListener { document ->
                        if (document == null) {
                            Log.d(TAG, "No such document")
                            Log.d(TAG, "#### Release Lock ####")
                            sharedCounterLock.release()
                            completion.invoke(ArrayList())
                            return@addOnSuccessListener
                        }

                        firebaseUserProfile = document.toObject(FirebaseUserProfile::class.java)
                        if (firebaseUserProfile == null) {
                            Log.d(TAG, "Document cannot be deserialized as object")
                            sharedCounterLock.release()
                            completion.invoke(ArrayList())
                            return@addOnSuccessListener
                        }

                        firebaseUserProfile?.run {
                            var checksum: Int
                            val history = this.activityHistory
                            // A document without history yields an empty result and leaves the
                            // cache empty.
                            if (history == null) {
                                //no history document
                                Log.d(TAG, "history list is null from firebase")
                                sharedCounterLock.release()
                                completion.invoke(ArrayList())
                            } else {
                                checksum = calcStepsChecksum(history)
                                //save the checksum of the firebase data retrieved
                                lastFirebaseChecksum = checksum
                                Log.d(TAG, "Fetched checksum: $lastFirebaseChecksum")

                                val steps = ArrayList<ActivitySample>()
                                // iterate over the list and add into the local array
                                history.forEach {
                                    steps.add(it)
                                }

                                Log.d(TAG, "....&&&&&&& Done from Firebase Cloud &&&&&&&&&&&")
                                Log.d(TAG, "#### Release Lock ####")
                                // The cache is set before the permit is released, so a thread
                                // waiting on the lock sees it.
                                firebaseSteps = steps
                                sharedCounterLock.release()
                                completion.invoke(steps)
                            }
                        }
                    }.addOnFailureListener {
                        Log.d(TAG, "get failed with ${it.localizedMessage}")
                        // Saving is blocked, and the cache stays empty so the next fetch retries.
                        firebaseReadFailed = true
                        Log.d(TAG, "#### Release Lock ####")
                        sharedCounterLock.release()

                        completion.invoke(ArrayList())
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown while building the reference or starting the read;
                    // the result is empty and the permit is released.
                    Log.d(TAG, "#### Exception using userId for document reference ####")
                    sharedCounterLock.release()

                    completion.invoke(ArrayList())
                }
            }
        }
        taskFirebaseQuery.start()
    }

    /**
     * A plain sum of steps across all days.
     */
    private fun calcStepsChecksum(days: List<ActivitySample>): Int {
        var checksum = 0

        for (sample in days) {
            checksum += sample.steps
        }

        return checksum
    }

    internal fun sampleArrayToMap(days: ArrayList<ActivitySample>): Map<LocalDate, ActivitySample> {
        val map = mutableMapOf<LocalDate, ActivitySample>()

        //insert into the map
        for (sample in days) {
            // If two samples share a date, the later one in the list wins.
            map[sample.date] = sample
        }

        return map
    }

    private fun log(message: String) {
        // Logs under its own tag, not TAG.
        Log.d("CALCULATOR", message)
    }
}
