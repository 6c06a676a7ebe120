package com.gartemex.siyu.ui.mine.view_model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.db.dao.SchoolDao
import com.gartemex.siyu.db.entity.School

class SchoolListViewModel(application: Application) : AndroidViewModel(application) {
    private val schoolDao: SchoolDao by lazy {
        AppDatabase.getInstance(getApplication()).schoolDao()
    }
    /**
     * Starts empty, so observers never see null at first.
     */
    val mSchools = MutableLiveData<List<School>>(emptyList())
    private fun loadAll() {
        schoolDao.getAll().observeForever {
            // Null emissions are skipped, keeping the last list.
            if (it != null) {
                mSchools.value = it
            }
        }
    }
    /**
     * Must stay below mSchools, since initializers run in declaration order.
     */
    init {
        loadAll()
    }
    /**
     * An empty keyword shows the full list. Each call adds an observer that is never removed here.
     */
    fun getList(keyword: String) {
        if (keyword.isEmpty()) {
            loadAll()
        } else {
            schoolDao.getList(keyword).observeForever {
                if (it != null) {
                    mSchools.value = it
                }
            }
        }
    }
}
