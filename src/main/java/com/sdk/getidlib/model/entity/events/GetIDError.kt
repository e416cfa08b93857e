package com.sdk.getidlib.model.entity.events

/** Why a verification flow failed, as reported to the server. */
enum class GetIDError { DENY_PERMISSION }
