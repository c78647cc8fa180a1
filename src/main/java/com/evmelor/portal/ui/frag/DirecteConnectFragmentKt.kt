package com.evmelor.portal.ui.frag
