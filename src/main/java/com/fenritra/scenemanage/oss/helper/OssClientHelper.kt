/*
 * Builds an OSS client that signs its requests with temporary credentials from an OssTokenBean and
 * targets the endpoint currently set in OssClientConstant.
 */
package com.fenritra.scenemanage.oss.helper

import android.content.Context
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.oss.bean.OssTokenBean

class OssClientHelper {

    fun getOssClient(mCxt: Context, bean: OssTokenBean): OSS {
        val credentialProvider: OSSCredentialProvider = object : OSSFederationCredentialProvider() {
            // The SDK calls this when it needs credentials, and each call builds a new token from
            // the bean's fields as they are at that moment, not as they were when the client was
            // made.
            override fun getFederationToken(): OSSFederationToken {
                val ossFederationToken =
                    OSSFederationToken(bean.accessKeyId, bean.accessKeySecret, bean.securityToken, bean.expiration)

                return ossFederationToken
            }

        }

        // 创建OSSClient实例
        val oss: OSS = OSSClient(mCxt, OssClientConstant.endPoint, credentialProvider)

        return oss
    }

}
