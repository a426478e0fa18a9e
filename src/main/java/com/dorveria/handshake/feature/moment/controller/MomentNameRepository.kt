package com.dorveria.handshake.feature.moment.controller

import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.file.QiniuUploader
import com.dorveria.handshake.moment.model.MomentNames
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * What a shared moment is published under: its audio uploaded (id is the stored key) and its text
 * (name). Emits null when the finished moment is not found or has no audio file.
 */
object MomentNameRepository {

    fun fetchNames(momentId: String?): Observable<MomentNames?> {
        if (momentId.isNullOrEmpty()) {
            return Observable.just(null)
        }
        return MomentRecordUtils.findFinishedRecord(momentId)
            .subscribeOn(Schedulers.io())
            .flatMap { record ->
                val audioFile = record?.momentType
                if (audioFile.isNullOrEmpty()) {
                    Observable.just<MomentNames?>(null)
                } else {
                    QiniuUploader.uploadFile(filePath = audioFile).map<MomentNames?> { result ->
                        MomentNames().apply {
                            id = result.key
                            name = record.roomId
                        }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
