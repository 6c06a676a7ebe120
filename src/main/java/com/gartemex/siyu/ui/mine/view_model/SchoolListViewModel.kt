/*
 * Keeps mSchools in step with a school query from the database DAO, starting with the full list at
 * construction. observe swaps the single watched source: it detaches the shared observer from the
 * old LiveData before attaching it to the new one, so only the latest query feeds mSchools.
 * observeForever is not tied to a lifecycle, so onCleared must detach the observer. Null emissions
 * are skipped, which leaves the previous list in place.
 */
package com.gartemex.siyu.ui.mine.view_model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.db.dao.SchoolDao
import com.gartemex.siyu.db.entity.School

class SchoolListViewModel(application: Application) : AndroidViewModel(application) {
    private val schoolDao: SchoolDao by lazy {
        AppDatabase.getInstance(getApplication()).schoolDao()
    }
    /**
     * Starts as an empty list rather than unset, so a read before the first query answers returns
     * emptyList.
     */
    val mSchools = MutableLiveData<List<School>>(emptyList())
    private var source: LiveData<out List<School>?>? = null
    private val observer = Observer<List<School>?> {
        if (it != null) {
            mSchools.value = it
        }
    }
    private fun observe(live: LiveData<out List<School>?>) {
        source?.removeObserver(observer)
        source = live
        // observeForever must run on the main thread, so both construction and getList have to
        // happen there.
        live.observeForever(observer)
    }
    private fun loadAll() {
        observe(schoolDao.getAll())
    }
    init {
        loadAll()
    }
    /**
     * An empty keyword shows the full list. Each call replaces the previous query's observer.
     */
    fun getList(keyword: String) {
        if (keyword.isEmpty()) {
            loadAll()
        } else {
            observe(schoolDao.getList(keyword))
        }
    }

    override fun onCleared() {
        source?.removeObserver(observer)
        source = null
        super.onCleared()
    }
}
