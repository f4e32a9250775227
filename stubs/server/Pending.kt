package com.caldavia.sucha.stubserver
fun StubServer.chatRoutes(r: Router) {}
