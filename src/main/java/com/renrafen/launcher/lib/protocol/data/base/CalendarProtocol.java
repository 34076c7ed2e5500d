package com.renrafen.launcher.lib.protocol.data.base;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;

/** Key of the launcher's calendar: a type-2 request asks the launcher to open it. */
public class CalendarProtocol implements IProtocol {
}
