/*
 * Turns the (joined, left, destroyed) triple into a quadruple that leads with the engine only when
 * joined is true, since the failed path has already destroyed it: (false, true, true) becomes
 * (null, false, true, true).
 */
package com.dorveria.handshake.rtc

import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.ZipData4
import io.agora.rtc.RtcEngine
import rx.functions.Func1

internal class EngineOnJoinMapper(private val engine: RtcEngine)
    : Func1<ZipData3<Boolean, Boolean, Boolean>, ZipData4<RtcEngine?, Boolean, Boolean, Boolean>> {
    override fun call(zipData3: ZipData3<Boolean, Boolean, Boolean>)
            : ZipData4<RtcEngine?, Boolean, Boolean, Boolean> {
        return if(zipData3.data1) {
            ZipData4(engine,zipData3.data1,zipData3.data2,zipData3.data3)
        }else{
            ZipData4(null,zipData3.data1,zipData3.data2,zipData3.data3)
        }


    }
}
