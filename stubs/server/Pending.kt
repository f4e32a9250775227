package com.caldavia.sucha.stubserver
fun StubServer.carRoutes(r: Router) {}
fun StubServer.carReport(o: CarOrder): String = ""
fun StubServer.chatRoutes(r: Router) {}
