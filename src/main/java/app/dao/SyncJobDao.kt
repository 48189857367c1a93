/*
 * Tracks job_queue rows through the status values QUEUED, SUCCEEDED, ENQUEUED and CANCELLED, plus
 * a running flag. updateJobTime marks one job as done. resetJobs and cancelJobs rewrite every row,
 * and clearJobs and countJobs act on ENQUEUED and CANCELLED rows.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import app.entity.SyncJob

@Dao
abstract class SyncJobDao:EntityDao<SyncJob>() {
    @Query("select * from job_queue order by id")
    abstract fun pagedJobs():DataSource.Factory<Int, SyncJob>?

    @Query("update job_queue set running = 1, status = 'QUEUED', last = :timestamp where `id` = :id or `key` is :key")
    abstract fun updateJob(id: String, key: String, timestamp: Long)

    @Query("update job_queue set last = :timestamp, running = 0, status = 'SUCCEEDED' where `id` = :id")
    abstract fun updateJobTime(id: String, timestamp: Long)

    /**
     * There is no where clause, so every job, succeeded ones included, returns to ENQUEUED and not
     * running.
     */
    @Query("UPDATE job_queue SET running = 0, status = 'ENQUEUED'")
    abstract fun resetJobs()

    @Query("UPDATE job_queue SET running = 0, status = 'CANCELLED'")
    abstract fun cancelJobs()

    /**
     * Keeps QUEUED and SUCCEEDED rows; countJobs counts exactly the rows this deletes.
     */
    @Query("delete from job_queue where status is 'ENQUEUED' or status is 'CANCELLED'")
    abstract fun clearJobs()

    @Query("select count(id) from job_queue where status is 'ENQUEUED' or status is 'CANCELLED'")
    abstract fun countJobs():Int

    /**
     * Reads the running flag of the job with the latest last; emits null when no job is running.
     */
    @Query(
        "select running from job_queue where running = '1' order by last desc limit 1"
    )
    abstract fun observeRunning():LiveData<Boolean?>
}
