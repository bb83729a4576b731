/*
 * Country and logo data; type is optional and set only by the secondary constructor.
 */
package com.mibetro.dashcam.model

/**
 * 法规信息的数据bean
 */
data class RegulatoryInformationBean(
    val country: String,
    val logo: Int
){
    /**
     * Declared outside the primary constructor, so equals, hashCode and copy ignore it.
     */
    var type: Int? = null

    constructor(country:String, logo: Int, type:Int): this(country, logo) {
        this.type= type
    }
}
