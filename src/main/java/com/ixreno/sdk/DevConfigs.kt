/*
 * Service and characteristic UUIDs that ConnectBle uses for notifications and writes.
 */
package com.ixreno.sdk

import java.util.UUID

class DevConfigs(val notifyService: UUID, val notify: UUID, val writeService: UUID, val write: UUID)
