// Stand-in for the service library's coroutine scope.
package me.func.serviceapi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
